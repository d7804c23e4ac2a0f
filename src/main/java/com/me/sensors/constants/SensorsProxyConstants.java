package com.me.sensors.constants;

/**
 * Constants that are exclusively used for Proxy communication for Sensors purpose.
 */
public class SensorsProxyConstants {

    public static final String GET_LIBRARY_DETAILS = "getLibraryDetails";
    public static final String GET_SCRIPT_LIST = "getScriptList";

    public static final String ARE_VALID_REMOTE_ACTION_LIBRARIES = "areValidRemoteActionLibraries";
    
    /**
     * Keys passed to getImplClassInstance. REMOTE_ACTION_API_CLASS selects the SensorsAPI that
     * SensorsFactoryProvider returns.
     */
    public static final String SENSOR_IMPL_CLASS = "SENSOR_IMPL_CLASS";
    public static final String REMOTE_ACTION_API_CLASS = "REMOTE_ACTION_API_CLASS";
}
