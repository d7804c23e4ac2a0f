// Stand-in for the host server's sign-in (not rebuilt): one signed-in user, whose login ID and name
// are the system properties sensors.login.id (default 1) and sensors.user.name (default admin).
package com.me.devicemanagement.framework.server.authentication;

public class DMUserHandler {
    public static Long getLoginId() {
        return Long.getLong("sensors.login.id", 1L);
    }

    /**
     * The signed-in user's name for that user's login ID; null for any other.
     */
    public static String getUserName(Long loginId) {
        return getLoginId().equals(loginId) ? System.getProperty("sensors.user.name", "admin") : null;
    }
}
