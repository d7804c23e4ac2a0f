/*
 * Holds string constants for the sensor file and metadata content. They cover the capitalised keys
 * of a variable list, the fields of a sensor script upload, the platform names, the script file
 * extensions and the data type values.
 */
package com.me.sensors.constants;

public class SensorsFileConstants {

    public static final String SENSOR_VARIABLES_MODULE_FILES = "sensorVariablesModuleFiles";
    /**
     * These keys are capitalised, unlike most keys here, so a lookup must match that exact case.
     */
    public static final String VARIABLE_LIST = "VariableList";
    public static final String MODULE_TAG = "ModuleTag";
    public static final String SUBMODULE_TAG = "SubModuleTag";
    public static final String VARIABLE_IDENTIFIER = "VariableIdentifier";
    public static final String SOURCE = "Source";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String DATA_TYPE = "DataType";
    public static final String FILE_NAME = "fileName";
    /**
     * FILE_ID is declared as Object, so it cannot be used where a String is required without a
     * cast.
     */
    public static final Object FILE_ID = "fileID";
    public static final String FILE_SIZE = "fileSize";
    public static final String SENSOR_ARGS = "arguments";
    public static final String EXECUTION_TYPE = "executionType";
    public static final String HIDE_SENSOR = "hideSensor";
    public static final String SIGNED_BY = "signedBy";
    public static final String ALL_CUSTOMERS = "allCustomers";
    /**
     * It has the same value as SensorsConstants.SENSOR_NAME.
     */
    public static final String SENSOR_NAME = "sensorName";
    public static final String SENSOR_SCRIPT_DETAILS = "sensorScriptDetails";
    public static final String CONTENT = "content";
    public static final String PLATFORM = "platform";
    public static final String INTELLIGENCE = "intelligence";
    
    /**
     * This is the file name of the sensors metadata JSON.
     */
    public static final String SENSORS_META_JSON = "sensors-meta.json";
    /**
     * These are the platform names in their capitalised form.
     */
    public static final String WINDOWS = "Windows";
    public static final String LINUX = "Linux";
    public static final String MAC = "Mac";
    public static final String VARIABLE_NAME = "variableName";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String IS_PII = "isPII";
    
    public static final String REMOTE_ACTION = "remote_action";
    /**
     * The extensions include the leading dot, and DOT is kept separately for splitting or joining
     * names and extensions.
     */
    public static final String PS1 = ".ps1";
    public static final String VBS = ".vbs";
    public static final String DOT = ".";
    /**
     * Its value is "scriptArgs", which differs from SensorsConstants.SCRIPT_ARGUMENTS
     * ("scriptArguments"), so the two are not interchangeable keys.
     */
    public static final String SCRIPT_ARGUMENTS = "scriptArgs";
    public static final String CLIENT_DATA = "client-data";
        
    /**
     * These are the lower-case data type values that a variable can declare.
     */
    public static final String STRING = "string";
    public static final String NUMBER = "number";


}
