// Stand-in for the host server's DCMetaDataUtil: the client-data folder, from the system property
// sensors.client.data.dir (default data/client-data).
package com.me.devicemanagement.framework.server.util;

public class DCMetaDataUtil {
    private static final DCMetaDataUtil DC_META_DATA_UTIL = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return DC_META_DATA_UTIL;
    }

    public String getClientDataDir() {
        return System.getProperty("sensors.client.data.dir", "data/client-data");
    }
}
