// Stand-in for the host server's APIAuthenticationServiceImpl: sign-in is not rebuilt, so this authentication step is a
// plain class that lets every request through.
package com.me.ems.framework.common.api.filters;

public class APIAuthenticationServiceImpl {
}
