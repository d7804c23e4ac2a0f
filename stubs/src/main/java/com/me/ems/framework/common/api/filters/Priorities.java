// Stand-in for the host server's Priorities: a plain class with no part in this module's requests.
package com.me.ems.framework.common.api.filters;

public class Priorities {
}
