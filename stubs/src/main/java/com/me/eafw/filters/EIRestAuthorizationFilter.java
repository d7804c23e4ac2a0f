// Stand-in for the host server's EIRestAuthorizationFilter: sign-in is not rebuilt, so this
// authorization step is a plain class that lets every request through.
package com.me.eafw.filters;

public class EIRestAuthorizationFilter {
}
