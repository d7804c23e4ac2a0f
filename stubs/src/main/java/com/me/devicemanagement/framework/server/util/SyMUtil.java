// Stand-in for the host server's SyMUtil: hands out the persistence service.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;

public class SyMUtil {
    public static Persistence getPersistence() {
        return Persistence.getInstance();
    }
}
