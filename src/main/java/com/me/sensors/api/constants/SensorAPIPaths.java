/*
 * Holds the relative paths that SensorsController binds through @Path. They are compile-time
 * constants because annotation values must be constant expressions.
 */
package com.me.sensors.api.constants;

public class SensorAPIPaths {
	public static final String SENSORS = "sensors";
    public static final String LIBRARIES ="libraries";
	public static final String MODULES = "conditions/modules";
	public static final String ATTRIBUTES = "conditions/attributes";
	public static final String ADD_SENSORS = "addSensor";
    public static final String CHECK_FILE_NAME = "checkFileName";
	public static final String GET_SENSOR = "getSensor/{sensorID}";
	public static final String MODIFY_SENSOR = "modifySensor/{sensorID}";
	public static final String DELETE_SENSOR = "deleteSensor/{sensorID}";
	public static final String SENSOR_TEMPLATE = "getSensorTemplate";
    public static final String EXTENSION_STATUS = "/getExtensionStatus/{sensorID}";
    public static final String UPDATE_EXTENSION_STATUS = "/updateExtensionStatus";
}
