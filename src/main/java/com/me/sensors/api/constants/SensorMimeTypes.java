/*
 * Holds the versioned media-type strings that SensorsController names in @Produces and @Consumes.
 * Under JAX-RS, a request's Accept or Content-Type header has to be compatible with these values
 * for the matching method to be selected.
 */
package com.me.sensors.api.constants;

public class SensorMimeTypes {
	/**
	 * The library-list endpoint reuses this value as its produced type.
	 */
	public static final String SENSORS ="application/SensorsList.v1+json";
	public static final String MODULES = "application/ModuleList.v1+json";
    public static final String ATTRIBUTES = "application/AttributeList.v1+json";
    public static final String ADD_SENSORS = "application/addSensor.v1+json";
    public static final String CHECK_FILE_NAME = "application/checkFileName.v1_json";
    public static final String DELETE_SENSORS = "application/deleteSensor.v1+json";
	public static final String MODIFY_SENSORS = "application/modifySensor.v1+json";
	public static final String GET_SENSOR = "application/getSensor.v1+json";
	public static final String SENSOR_TEMPLATE = "application/getSensorTemplate.v1+json";
    public static final String SENSOR_EXTENSION_STATUS ="application/SensorExtensionStatus.v1+json";
    public static final String SENSOR_EXTENSION_UPDATE ="application/SensorExtensionUpdate.v1+json";
}
