/*
 * Holds shared string constants for the sensors module: JSON field names for variables, scripts,
 * libraries, platforms and sensors; configuration file and folder names; read, write and admin
 * labels; and status labels. There is no behaviour here, only values that other classes read.
 */
package com.me.sensors.constants;

public class SensorsConstants {

    /**
     * These are the field names of one sensor variable entry: its id, display name, data type,
     * source and type.
     */
    public static final String VARIABLE_ID = "variableId";
    public static final String DISPLAY_NAME = "displayName";
    public static final String DATA_TYPE = "dataType";
    public static final String SOURCE = "source";
    /**
     * This is a value rather than a key, and it is compared against or stored under the SOURCE
     * field.
     */
    public static final String SERVER = "Server";
    public static final String TYPE = "type";
    /**
     * This is a value meaning no narrowing; it sits next to the key names that carry platform and
     * filter choices.
     */
    public static final String ALL = "All";
    public static final String PLATFORM = "platform";
    /**
     * These are the paging and filtering keys; OFFSET and LIMIT together select a window of a
     * result list.
     */
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    public static final String FILTER = "filter";
    public static final String SCRIPT_ARGUMENTS = "scriptArguments";
    public static final String SCRIPT_NAME = "scriptName";
    public static final String SCRIPT_ID = "scriptId";
    public static final String SCRIPT_PATH = "scriptPath";
    public static final String PATH = "path";
    public static final String LIBRARY_NAME = "libraryName";
    public static final String LIBRARY_TYPE = "libraryType";
    public static final String LIBRARY_ID = "libraryId";
    public static final String SENSOR = "sensor";
    public static final String DESCRIPTION = "description";
    public static final String PLATFORM_TYPE = "platformType";
    public static final String PLATFORM_ID = "platformID";
    public static final String INPUT_ARGUMENTS = "inputArguments";
    public static final String OUTPUT_VARIABLES = "outputVariables";
    public static final String EXIT_CODE = "exitCode";
    public static final String IS_CUSTOM_SENSOR = "isCustomSensor";
    public static final String SENSOR_ID = "sensorID";
    public static final String SENSOR_TYPE = "sensorType";

    /**
     * SENSOR_CONF is a file name, and CONF and SENSORS look like directory names used when
     * building its path.
     */
    public static final String SENSOR_CONF = "SensorVariables.json";
    public static final String CONF = "conf";
    public static final String SENSORS = "Sensors";
    public static final String SENSOR_API = "sensors";
    public static final String SENSOR_NAME = "sensorName";
    public static final String ID = "id";
    public static final String DEPENDENCY_CONTEXT = "dependencyContext";
    public static final String SENSOR_DELETED = "sensorDeleted";
    public static final String MESSAGE = "message";
    public static final String SENSOR_DETAILS = "sensorDetails";
    /**
     * CHECKSUM is declared as Object, unlike its neighbours, so it cannot be passed where a String
     * parameter is expected without a cast.
     */
    public static final Object CHECKSUM = "checksum";

    public static final String WORKFLOW = "Workflow";
    /**
     * It has the same value as SENSORS_READ further down, so the two are interchangeable in
     * comparisons.
     */
    public static final String SENSOR_READ = "Sensor_Read";
    public static final String MODIFIED_TIME = "modifiedTime";
    public static final String USER_ID = "userID";
    public static final String INTELLIGENCE = "intelligence";
    /**
     * These are the admin, write and read labels of the form Sensor_<level>.
     */
    public static final String SENSORS_ADMIN = "Sensor_Admin";
    public static final String SENSORS_WRITE = "Sensor_Write";
    public static final String SENSORS_READ = "Sensor_Read";
    public static final String STATUS = "status";

    /**
     * These are upper-case labels for an extension sensor and for the events it can record:
     * updated, edited, created and notified.
     */
    public static final String EXTENSION_SENSOR = "SENSOR";
    public static final String UPDATED = "UPDATED";
    public static final String EDITED = "EDITED";
    public static final String CREATED = "CREATED";
    public static final String NOTIFIED = "NOTIFIED";
}
