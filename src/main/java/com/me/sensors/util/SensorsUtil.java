/*
 * Reads and writes sensor records in EASensors and its child tables EASensorScriptDetails,
 * EASensorOutputVariables and EASensorsUsageMapping through the persistence layer. The read
 * methods turn joined rows into maps or JSON and translate the stored integer codes for platform,
 * data type and module into names through the small switch helpers at the end. addOrUpdateSensor
 * writes the parent row, while updateSensorScriptDetails and addOrUpdateOutputVariables write
 * child rows linked to it by SENSOR_ID. Most methods catch DataAccessException, log it and return
 * an empty, partial or false result instead of throwing, so callers must check what they get back.
 */
package com.me.sensors.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.sensors.constants.SensorsConstants;
import com.me.sensors.template.ExtensionsFactoryImpl;
import com.me.sensors.template.dao.SensorsDAOUtil;
import com.me.sensors.template.dao.SensorsRowConstructor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles all the utility operations performed in database
 */
public class SensorsUtil {

    private static final Logger LOGGER = Logger.getLogger(SensorsUtil.class.getName());

    /**
     * Gets all the sensor details excluding the encrypted file name from the db
     * @return all the sensor details
     */
    public static List getAllSensorDetails(String platformName, Integer offset, Integer limit, String filter) {
        // Both joined data objects are fetched once, before the loop; sensor rows are walked from
        // the script join, and each sensor's output variables are picked out of the second object
        // by SENSOR_ID.
        DataObject sensorToScriptDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorScriptDetails", "SENSOR_ID", "SENSOR_ID", Long.MIN_VALUE, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
        DataObject sensorToOutputVariablesDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorOutputVariables", "SENSOR_ID", "SENSOR_ID", Long.MIN_VALUE, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);

        List<HashMap<String, Object>> sensorDetailsList = new ArrayList<>();
        try {
            LOGGER.log(Level.INFO, "Getting all sensor details");
            // Each EASensors row yields one map holding sensorID, sensorName, description and an
            // outputVariables list.
            Iterator<Row> sensorsRow = sensorToScriptDO.getRows("EASensors");
            while (sensorsRow.hasNext()) {
                HashMap<String, Object> result = new HashMap<>();
                Row sensorRow = sensorsRow.next();
                result.put("sensorID", sensorRow.getLong("SENSOR_ID"));
                result.put("sensorName", sensorRow.getString("SENSOR_NAME"));
                result.put("description", sensorRow.getString("SENSOR_DESCRIPTION"));
                List<HashMap<String, Object>> outputVariablesArray = new ArrayList<>();
                // getRows with a Criteria filters the rows already held in
                // sensorToOutputVariablesDO, so no extra query is run per sensor.
                Iterator<Row> sensorOutputVariableRow = sensorToOutputVariablesDO.getRows("EASensorOutputVariables",
                        new Criteria(Column.getColumn("EASensorOutputVariables", "SENSOR_ID"), sensorRow.getLong("SENSOR_ID"), QueryConstants.EQUAL));
                while (sensorOutputVariableRow.hasNext()) {
                    HashMap<String, Object> outputVariablesJSON = new HashMap<>();
                    Row outputVariableRow = sensorOutputVariableRow.next();
                    outputVariablesJSON.put("variableName", outputVariableRow.getString("OUTPUT_PARAM_NAME"));
                    outputVariablesJSON.put("displayName", outputVariableRow.getString("DISPLAY_NAME"));
                    // The stored type code is turned into a name by getDataTypeStringFromID, so 1
                    // gives "string", 2 gives "number" and any other code gives "".
                    outputVariablesJSON.put("dataType", getDataTypeStringFromID(outputVariableRow.getInt("OUTPUT_PARAM_TYPE")));
                    outputVariablesJSON.put("defaultValue", outputVariableRow.getString("DEFAULT_VALUE"));
                    outputVariablesJSON.put("isPII", outputVariableRow.getBoolean("IS_PRIVATE"));
                    outputVariablesJSON.put("description", outputVariableRow.getString("DESCRIPTION"));
                    outputVariablesArray.add(outputVariablesJSON);
                }
                result.put("outputVariables", outputVariablesArray);
                sensorDetailsList.add(result);
            }
        } catch (DataAccessException e) {
            // On failure the list keeps the sensors built before the exception and is returned as
            // it is.
            LOGGER.log(Level.SEVERE, "Exception while getting all sensor list");
        }
        return sensorDetailsList;
    }

    /**
     * Takes sensor details in JSON format and updates the db
     * @param sensorDetails details of the sensor in JSON format
     * @param sensorID Identifier of the sensor, null if it's a new addition
     * @return th updated data object
     */
    public static DataObject addOrUpdateSensor(JSONObject sensorDetails, Long sensorID) {
        // The EASensors row is looked up by sensorID; if none is found a new row is built and
        // added, otherwise the found row is changed and updated.
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("EASensors"));
            selectQuery.addSelectColumn(Column.getColumn("EASensors", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("EASensors", "SENSOR_ID"), sensorID, QueryConstants.EQUAL, false));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject == null || dataObject.isEmpty() || !dataObject.containsTable("EASensors")){
                dataObject = DataAccess.constructDataObject();
                Row sensorsRow = new Row("EASensors");
                SensorsRowConstructor.getInstance().constructAddOrUpdateSensorRow(sensorsRow, sensorDetails, sensorID);
                dataObject.addRow(sensorsRow);
                // The add branch returns at once, so modifiedTime and the EDITED status below are
                // set only when an existing sensor is changed.
                return SyMUtil.getPersistence().add(dataObject);
            }
            Row sensorsRow = dataObject.getFirstRow("EASensors");
            // This writes into the caller's JSON object before the row constructor reads it, so
            // the caller also sees the modifiedTime key afterwards.
            sensorDetails.put("modifiedTime", System.currentTimeMillis());
            SensorsRowConstructor.getInstance().constructAddOrUpdateSensorRow(sensorsRow, sensorDetails, sensorID);
            dataObject.updateRow(sensorsRow);
            // The extension status is marked EDITED before the updated row is persisted, so it is
            // already set even if the update below fails.
            new ExtensionsFactoryImpl().updateExtensionStatus(sensorID, "EDITED");
            return SyMUtil.getPersistence().update(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception while constructing sensor row", e);
            // On failure an empty WritableDataObject is returned rather than null, so callers must
            // check for emptiness to detect the error.
            return new WritableDataObject();
        }
    }

    /**
     * Updates the script details of the sensor
     * @param sensorDetailsJSON details of a particular sensor in JSON format
     * @param sensorID identifier of a sensor
     * @param destinationPath path where the particular sensor shall be stored
     * @param fileID unique integer generated
     * @param fileName name of which the sensor would be stored
     * @param fileSize size of the script file
     * @param checksum Checksum of the particular file
     * @param platform OS name of the particular sensor
     * @return boolean output of successful update
     */
    public static Boolean updateSensorScriptDetails(JSONObject sensorDetailsJSON, Long sensorID, String destinationPath,
                                                    Long fileID, String fileName, Long fileSize, String checksum, String platform) {
        // The join is narrowed to this sensor and to the platform code, for example "windows"
        // gives 1, so only that platform's script row can come back.
        DataObject sensorScriptDetailsDO = SensorsDAOUtil.getJoinDataObject("EASensors",
                "EASensorScriptDetails", "SENSOR_ID", "SENSOR_ID",
                sensorID, QueryConstants.EQUAL, "PLATFORM_ID", getPlatformCodeFromName(platform), QueryConstants.EQUAL, 2);
        Boolean isUpdatedSuccessfully = Boolean.FALSE;
        // getString throws a JSONException when scriptArgs is missing or is not a string, and
        // nothing here catches it.
        String scriptArgs = sensorDetailsJSON.getString("scriptArgs");
        // Only non-empty Windows arguments are encrypted, and the result is written back into
        // sensorDetailsJSON, which the row constructor below reads; the caller's object keeps the
        // encrypted text.
        if(!scriptArgs.isEmpty() && platform.equalsIgnoreCase("Windows")){
            try {
                scriptArgs = ApiFactoryProvider.getCryptoAPI().encrypt(scriptArgs, 9);
            } catch (Exception e) {
                // An encryption failure returns false before any database work, so no script row
                // is added or changed.
                isUpdatedSuccessfully = Boolean.FALSE;
                LOGGER.log(Level.SEVERE, "Exception while encrypting script args for sensor", e);
                return isUpdatedSuccessfully;
            }
            sensorDetailsJSON.put("scriptArgs", scriptArgs);
        }
        // An empty join means this sensor has no script row for the platform yet, so one is added;
        // otherwise the existing row is rebuilt and updated.
        if (sensorScriptDetailsDO == null || sensorScriptDetailsDO.isEmpty()) {
            try {
                sensorScriptDetailsDO = DataAccess.constructDataObject();
                Row sensorScriptDetailsRow = new Row("EASensorScriptDetails");
                SensorsRowConstructor.getInstance().constructAddOrUpdateSensorScriptDetailsRow(sensorDetailsJSON,
                        sensorID,
                        destinationPath,
                        fileName,
                        fileID,
                        fileSize,
                        checksum,
                        getPlatformCodeFromName(platform),
                        sensorScriptDetailsRow);
                sensorScriptDetailsDO.addRow(sensorScriptDetailsRow);
                SyMUtil.getPersistence().add(sensorScriptDetailsDO);
                isUpdatedSuccessfully = Boolean.TRUE;
            } catch (DataAccessException e) {
                LOGGER.log(Level.SEVERE, "Exception while adding script details", e);
                isUpdatedSuccessfully = Boolean.FALSE;
            }
        } else {
            try {
                // The row is selected by PLATFORM_ID within the already fetched object, matching
                // the platform filter used for the join above.
                Row sensorScriptDetailsRow = sensorScriptDetailsDO.getRow("EASensorScriptDetails",
                        new Criteria(Column.getColumn("EASensorScriptDetails", "PLATFORM_ID"), getPlatformCodeFromName(platform), QueryConstants.EQUAL));
                SensorsRowConstructor.getInstance().constructAddOrUpdateSensorScriptDetailsRow(sensorDetailsJSON,
                        sensorID,
                        destinationPath,
                        fileName,
                        fileID,
                        fileSize,
                        checksum,
                        getPlatformCodeFromName(platform),
                        sensorScriptDetailsRow);
                sensorScriptDetailsDO.updateRow(sensorScriptDetailsRow);
                SyMUtil.getPersistence().update(sensorScriptDetailsDO);
                isUpdatedSuccessfully = Boolean.TRUE;
            } catch (DataAccessException e) {
                LOGGER.log(Level.SEVERE, "Exception while persisting script details", e);
                isUpdatedSuccessfully = Boolean.FALSE;
            }
        }
        return isUpdatedSuccessfully;
    }

    /**
     * updates the output variable details
     * @param outputVariablesJSONArray details of the output variables in JSON array format
     * @param sensorID Sensor Identifier of the sensor
     */
    public static void addOrUpdateOutputVariables(JSONArray outputVariablesJSONArray, Long sensorID) {
        // The desired rows are built from the array into a new data object, and diffing the stored
        // rows against it yields the inserts, updates and deletes that are then persisted in one
        // update.
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("EASensorOutputVariables"));
            selectQuery.addSelectColumn(Column.getColumn("EASensorOutputVariables", "*"));
            Criteria criteria = new Criteria(Column.getColumn("EASensorOutputVariables", "SENSOR_ID"), sensorID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject oldDO = SyMUtil.getPersistence().get(selectQuery);
            DataObject newDO = DataAccess.constructDataObject();
            // Rows stored for the sensor but not rebuilt from this array are deleted by the diff,
            // so the array must list every output variable the sensor keeps; an empty array
            // removes them all.
            for (Object outputVariablesJSON : outputVariablesJSONArray) {
                Row sensorOutputVariablesRow = new Row("EASensorOutputVariables");
                SensorsRowConstructor.getInstance().constructAddOrUpdateOutputVariablesRow(sensorID, (JSONObject) outputVariablesJSON, sensorOutputVariablesRow);
                newDO.addRow(sensorOutputVariablesRow);
            }
            DataObject diffDO = oldDO.diff(newDO);
            SyMUtil.getPersistence().update(diffDO);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating output variables", e);
        }
    }

    /**
     * Checks if the script has been used in other modules
     * @param sensorID identifier of a sensor which is being checked
     * @return boolean output
     */
    public static Boolean checkDependentModulesUsage(Long sensorID) {
        // Returns true when the join holds any data for the sensor; unlike the other lookups,
        // nothing here catches errors.
        DataObject sensorsUsageMappingDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorsUsageMapping", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
        return sensorsUsageMappingDO != null && !sensorsUsageMappingDO.isEmpty();
    }

    /**
     * Deletes the sensor from database and also removes the actual sensors from the location
     * @param sensorID identifier of a sensor which is being deleted
     * @return the name of a deleted sensor
     */
    public String deleteSensor(Long sensorID) {
        // An empty name is returned when the sensor does not exist or a failure occurs before the
        // name is read.
        String sensorName = "";
        try {
            DataObject sensorDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorScriptDetails", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            if (!sensorDO.isEmpty() && sensorDO.containsTable("EASensors")) {
                sensorName = sensorDO.getFirstRow("EASensors").get("SENSOR_NAME").toString();
                Iterator<Row> sensorScriptDetailsRowIterator = sensorDO.getRows("EASensorScriptDetails");
                while (sensorScriptDetailsRowIterator.hasNext()) {
                    // Each script row's SCRIPT_DOWNLOAD_URL is used as the file path to delete,
                    // one file per platform row.
                    String filePath = sensorScriptDetailsRowIterator.next().getString("SCRIPT_DOWNLOAD_URL");
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(filePath);
                    LOGGER.log(Level.INFO, "Sensor Script deleted successfully for the {0} sensor", sensorName);
                }
                // The EASensors row is deleted only after every script file delete has returned;
                // an exception in the loop skips this delete and is logged below.
                SyMUtil.getPersistence().delete(sensorDO.getFirstRow("EASensors"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting sensor from database", e);
        }
        return sensorName;
    }

    /**
     * Codes 1, 2 and 3 map to Windows, Mac and Linux, and any other code maps to ""; a null
     * platformID throws a NullPointerException when it is unboxed for the switch.
     */
    public static String getPlatformNameFromPlatformID(Integer platformID) {
        switch (platformID) {
            case 1:
                return "Windows";
            case 2:
                return "Mac";
            case 3:
                return "Linux";
            default:
                return "";
        }
    }

    /**
     * Any name other than Windows or Mac, in any case, falls through to 3, so "Solaris" maps to 3
     * and then back to "Linux"; a null name throws a NullPointerException.
     */
    private static int getPlatformCodeFromName(String platform) {
        return platform.equalsIgnoreCase("Windows") ? 1 : platform.equalsIgnoreCase("Mac") ? 2 : 3;
    }

    /**
     * Gets all the details of the particular sensor from the db
     * @param sensorID identifier of a particular sensor
     * @return all the details of the sensor
     */
    public static JSONObject getSensorDetails(Long sensorID) {
        // The result holds sensorID, one entry per script row keyed by its platform ID as a
        // string, and the output variables under SensorsConstants.OUTPUT_VARIABLES.
        JSONObject result = new JSONObject();
        try {
            DataObject sensorToScriptDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorScriptDetails", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            DataObject sensorToOutputVariablesDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorOutputVariables", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            // If the sensor does not exist, the failure here is caught below and an empty JSON
            // object is returned.
            Row sensorRow = sensorToScriptDO.getFirstRow("EASensors");
            result.put("sensorID", sensorRow.getLong("SENSOR_ID"));
            HashMap outputVariableDetails = new HashMap<>();
            Iterator<Row> sensorScriptDetailsIterator = sensorToScriptDO.getRows("EASensorScriptDetails");
            String metaDataFilePath = "client-data";
            while (sensorScriptDetailsIterator.hasNext()) {
                HashMap details = new HashMap<>();
                Row scriptRow = sensorScriptDetailsIterator.next();
                String path = scriptRow.getString("SCRIPT_DOWNLOAD_URL");
                String scriptArgs = scriptRow.getString("SCRIPT_ARGS");
                String platformID = String.valueOf(scriptRow.getInt("PLATFORM_ID"));
                // The path is cut to start at the last "client-data", so
                // "/opt/data/client-data/s/a.ps1" becomes "client-data/s/a.ps1"; a path without
                // that text is kept whole.
                int index = path.lastIndexOf(metaDataFilePath);
                if (index != -1) path = path.substring(index);
                details.put("path", path);
                details.put("inputArguments", scriptArgs);
                details.put(SensorsConstants.CHECKSUM, scriptRow.getString("CHECKSUM"));
                details.put("exitCode", scriptRow.getString("EXIT_CODE"));
                // Keys are platform IDs such as "1" for Windows, so a second script row with the
                // same platform ID replaces the first.
                result.put(platformID, details);
            }
            Iterator<Row> sensorOutputVariablesIterator = sensorToOutputVariablesDO.getRows("EASensorOutputVariables");
            while (sensorOutputVariablesIterator.hasNext()) {
                HashMap details = new HashMap<>();
                Row outputVariablesRow = sensorOutputVariablesIterator.next();
                details.put("variableName", outputVariablesRow.getString("OUTPUT_PARAM_NAME"));
                details.put("dataType", getDataTypeStringFromID(outputVariablesRow.getInt("OUTPUT_PARAM_TYPE")));
                details.put("defaultValue", outputVariablesRow.getString("DEFAULT_VALUE"));
                details.put("isPII", outputVariablesRow.getBoolean("IS_PRIVATE"));
                // The map is keyed by the Row object and only its values are used, so the order of
                // the output variables in the result is not defined.
                outputVariableDetails.put(outputVariablesRow, details);
            }
            // JSONObject turns the values collection into a JSONArray of the per-variable maps.
            result.put(SensorsConstants.OUTPUT_VARIABLES, outputVariableDetails.values());
        } catch (Exception e) {
            // Whatever entries were put before the exception stay in the returned object.
            LOGGER.log(Level.SEVERE, "Exception while getting sensor details for the sensor: {0}", new Object[]{sensorID});
        }
        return result;
    }

    /**
     * Codes 1 and 2 map to "string" and "number", any other code maps to "", and null throws a
     * NullPointerException when unboxed.
     */
    public static String getDataTypeStringFromID(Integer dataType) {
        switch (dataType) {
            case 1:
                return "string";
            case 2:
                return "number";
            default:
                return "";
        }
    }

    /**
     * Gets the modules where sensors are being used
     * @param sensorID Identifier of a particular sensor
     * @return set of module names where the sensor is being mapped
     */
    public Set<String> getModuleSet(Long sensorID) {
        // Being a set, repeated mappings to the same module appear once, and every unknown
        // component type collapses into a single "" entry.
        Set<String> moduleList = new HashSet<>();
        try {
            DataObject sensorToUsageMappingDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorsUsageMapping", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            Iterator<Row> usageMappingIterator = sensorToUsageMappingDO.getRows("EASensorsUsageMapping");
            while (usageMappingIterator.hasNext()) {
                String moduleName = getModuleName(usageMappingIterator.next().getInt("COMPONENT_TYPE"));
                moduleList.add(moduleName);
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting mapped module set", e);
        }
        return moduleList;
    }

    /**
     * Only component type 1 has a name, "Workflow"; every other type maps to "".
     */
    private static String getModuleName(int componentType) {
        switch (componentType) {
            case 1:
                return "Workflow";
            default:
                return "";
        }
    }
}
