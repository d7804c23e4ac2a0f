// Stand-in for the host server's AuthorizationServiceImpl: sign-in is not rebuilt, so this authorization step is a
// plain class that lets every request through.
package com.me.ems.framework.common.api.filters;

public class AuthorizationServiceImpl {
}
