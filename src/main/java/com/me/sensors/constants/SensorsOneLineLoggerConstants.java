/*
 * Holds the module name, the field keys and the action names used when writing one-line log
 * entries for sensor add, modify and delete operations.
 */
package com.me.sensors.constants;

public class SensorsOneLineLoggerConstants {

    public static final String SENSORS = "Sensors";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String REMARKS = "REMARKS";
    public static final String DELETE_SENSOR = "DELETE_SENSOR";
    public static final String MODIFY_SENSOR = "MODIFY_SENSOR";
    public static final String ADD_SENSOR = "ADD_SENSOR";

    /**
     * This is the action name used for extension sensors.
     */
    public static final String EXTENSION_SENSOR = "EXTENSION_SENSOR";
}
