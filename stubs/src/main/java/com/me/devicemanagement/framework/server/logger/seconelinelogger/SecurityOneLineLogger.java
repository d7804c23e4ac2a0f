// Stand-in for the host server's security one-line logger: one java.util.logging line per entry.
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class SecurityOneLineLogger {
    private static final Logger LOGGER = Logger.getLogger(SecurityOneLineLogger.class.getName());

    public static void log(String module, String operation, JSONObject logData, Level level) {
        LOGGER.log(level, "{0} {1} {2}", new Object[]{module, operation, logData.toJSONString()});
    }
}
