// Stand-in for the host server's ResponseServiceImpl: a plain class with no part in this module's requests.
package com.me.ems.framework.common.api.filters;

public class ResponseServiceImpl {
}
