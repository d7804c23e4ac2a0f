/*
 * Backs the sensor REST endpoints: it lists remote-action scripts or sensors, creates and updates
 * sensors, reads a sensor back for editing, deletes it, and tracks the status of its extension. A
 * create or update runs in a fixed order: validation, a dependency check, persisting the sensor
 * row, writing one script file per platform, then saving the output variables. The scripts come
 * after the sensor row because each script file is named after the generated SENSOR_ID. Reads join
 * EASensors with the script and output-variable tables and load each script's content from its
 * stored path. The static logger and the one SensorsUtil instance are the only state the methods
 * share.
 */
package com.me.sensors.api.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.sensors.factory.SensorsFactoryProvider;
import com.me.sensors.template.ExtensionsFactoryImpl;
import com.me.sensors.template.dao.SensorsDAOUtil;
import com.me.sensors.template.validator.SensorValidator;
import com.me.sensors.util.SensorsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods return plain maps and lists for the response body and report most failures as
 * APIException carrying an HTTP status and a message.
 */
public class SensorsService {

    private static final Logger LOGGER = Logger.getLogger(SensorsService.class.getName());
    /**
     * Instance helper used only for the module-set lookup and for deletion; every other
     * SensorsUtil call in this class is static.
     */
    SensorsUtil sensorsUtil = new SensorsUtil();

    /**
     * The scriptType test ignores case: "remote_action" reads the script repository and keeps only
     * some entries, and any other value returns sensor details for the platform. customerID is
     * used only in the first branch. Offset, limit and filter go to the repository before the
     * entries are filtered here, so the list can come back shorter than limit. A null scriptType
     * throws a NullPointerException before either try block.
     */
    public List getLibraryList(String scriptType, String platformName, Long customerID, Integer offset, Integer limit, String filter) throws Exception {
        if(scriptType.equalsIgnoreCase("remote_action")) {
            List<HashMap<String, Object>> libraryList = new ArrayList<>();
            List<Map> scriptRepo = new ArrayList<>();
            try{
                scriptRepo = SensorsFactoryProvider.getSensorsCoreAPI().getScriptList(platformName, customerID, offset, limit, filter);
                // A null repository result gives an empty list, not an error.
                if (scriptRepo != null) {
                    for (Map scriptDetails : scriptRepo) {
                        String scriptName = scriptDetails.get("scriptName").toString();
                        // A name without a dot is taken whole, matches no extension and is skipped.
                        String extension = scriptName.substring(Math.max(scriptName.lastIndexOf("."), 0));
                        // An entry is kept only if its platformID is 1 and its extension is .ps1
                        // or .vbs, ignoring case. The int cast expects platformID to be stored as
                        // an Integer; any other type raises an exception that the catch below
                        // turns into a 500.
                        if ((int)scriptDetails.get("platformID") == 1 && (extension.equalsIgnoreCase(".ps1") || extension.equalsIgnoreCase(".vbs"))) {
                            HashMap<String, Object> scriptMap = new HashMap<>();
                            scriptMap.put("libraryName", scriptName);
                            scriptMap.put("libraryId", scriptDetails.get("scriptId"));
                            scriptMap.put("description", scriptDetails.get("description").toString());
                            // libraryType is the text after the last dot, without the dot. For
                            // example, "Check.Disk.ps1" gives "ps1", whereas the test above
                            // compared ".ps1".
                            extension = scriptName.split("\\.")[scriptName.split("\\.").length-1];
                            scriptMap.put("libraryType", extension);
                            scriptMap.put("platformType", scriptDetails.get("platformID"));
                            libraryList.add(scriptMap);
                        }
                    }
                }
                return libraryList;
            } catch (Exception e){
                LOGGER.log(Level.SEVERE, "Exception while getting remote actions list", e);
                throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", I18N.getMsg("sensor.failure.remote_action_library"));
            }
        }
        try{
            return SensorsUtil.getAllSensorDetails(platformName, offset, limit, filter);
        } catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while getting sensors List", e);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", I18N.getMsg("sensor.failure.sensor_library"));
        }
    }

    /**
     * A null sensorID means add and a non-null one means update. The steps are separate calls, and
     * nothing in this method undoes an earlier step when a later one fails. For example, a failed
     * script write leaves the sensor row saved.
     */
    public HashMap<String,String> addOrUpdateSensor(HashMap<String,HashMap> sensorDetails, Long sensorID) throws Exception{
        HashMap<String,String> result = new HashMap<>();
        Long customerID = null;
        // Keeps the caller's ID, because sensorID is overwritten with the persisted one; the
        // result message uses it to choose between the add and modify wording.
        Long sensorTempID = sensorID;
        String fileName;
        SensorValidator.getInstance().validateDetails(sensorDetails, sensorID);
        // Only the "sensorDetails" entry of the outer map is read. getJSONArray and getString
        // throw a JSONException if outputVariables or sensorName is missing, and that exception is
        // not wrapped.
        JSONObject sensorDetailsJSON = new JSONObject(sensorDetails.get("sensorDetails"));
        JSONArray outputVariablesJSONArray = sensorDetailsJSON.getJSONArray("outputVariables");
        String sensorName = sensorDetailsJSON.getString("sensorName");
        if(sensorID != null){
            Boolean usedInOtherModules = SensorsUtil.checkDependentModulesUsage(sensorID);
            if(usedInOtherModules) {
                Set<String> moduleSet = sensorsUtil.getModuleSet(sensorID);
                // Drops the brackets from the set's toString, so "[A, B]" becomes "A, B" inside
                // the message.
                String message = moduleSet.toString().substring(1, moduleSet.toString().length()-1);
                LOGGER.log(Level.SEVERE, I18N.getMsg("sensor.failure.modify.dependency.message", sensorName, message));
                throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002", I18N.getMsg("sensor.failure.delete.dependency.message", sensorName, message));
            }
        }
        // This check comes after the dependency check, so a sensor in use is refused before its
        // variables are checked.
        if (outputVariablesJSONArray.isEmpty()) {
            LOGGER.log(Level.WARNING, "The validation for output variables of {0} sensor failed. Please add at least one output variable", sensorName);
            throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002", I18N.getMsg("sensor.failure.output_variables.validation", sensorName));
        }
            try {
                LOGGER.log(Level.FINE, "Adding Sensor Details");
                // Creates or updates the EASensors row. On an add, the generated SENSOR_ID is read
                // back from the returned data object on the next line.
                DataObject sensorDO = SensorsUtil.addOrUpdateSensor(sensorDetailsJSON, sensorID);
                if (sensorDO.isEmpty()) {
                    LOGGER.log(Level.WARNING, I18N.getMsg("Failed to add a sensor, sensor DO is empty", sensorName));
                    // This plain Exception is not a DataAccessException, so it passes through the
                    // catch below unchanged.
                    throw new Exception(I18N.getMsg("Data Object Empty. Exception while adding / updating sensor details, Sensor ID: {0}", sensorID));
                }
                sensorID = sensorDO.getFirstRow("EASensors").getLong("SENSOR_ID");
            } catch (DataAccessException e) {
                LOGGER.log(Level.SEVERE, "Exception while persisting sensor details", e);
                // sensorID still holds the caller's value here, because it is reassigned only
                // after a successful persist; that value picks the add or modify failure message.
                if(sensorID == null) {
                    throw new Exception(I18N.getMsg("sensor.failure.add_sensor", sensorName));
                } else {
                    throw new Exception(I18N.getMsg("sensor.failure.modify_sensor", sensorName));
                }
            }
        try{
            fileName = null;
                Boolean allCustomers = Boolean.valueOf(sensorDetailsJSON.optString("allCustomers", Boolean.FALSE.toString()));
                if (!allCustomers) {
                    customerID = CustomerInfoUtil.getInstance().getCustomerId();
                }
                List<String> allowedPlatforms = new ArrayList<>(Arrays.asList("Windows"));
                JSONArray sensorScriptDetails = sensorDetailsJSON.getJSONArray("sensorScriptDetails");
                for(Object sensorScriptObject : sensorScriptDetails){
                    JSONObject scriptDetail = (JSONObject) sensorScriptObject;
                    // Turns each backslash-quote pair into a bare quote before the content is
                    // written.
                    String script = replaceEscapedQuotes(scriptDetail.getString("content"));
                    fileName = scriptDetail.getString("fileName");
                    // The extension keeps its dot. A fileName with no dot makes lastIndexOf return
                    // -1, and substring then throws; the generic catch below reports that failure.
                    String extension = fileName.substring(fileName.lastIndexOf("."));
                    String platform = scriptDetail.getString("platform");
                    String sensorBaseDirectory = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "intelligence" + File.separator + "sensor";
                    // The stored file is named after the sensor ID plus the uploaded extension,
                    // inside a folder named by the request's platform field, for example
                    // .../intelligence/sensor/Windows/42.ps1. The uploaded fileName is kept only
                    // as metadata, so saving the same sensor and platform again targets the same
                    // path.
                    String destinationPath = sensorBaseDirectory + File.separator + platform + File.separator + sensorID + extension;
                    // The platform text comes from the request, so a value such as "../x" would
                    // point outside the base folder. The canonical-path check refuses any
                    // destination that is not strictly inside it.
                    if (!isWithinDirectory(sensorBaseDirectory, destinationPath)) {
                        LOGGER.log(Level.WARNING, "Script path for the sensor is outside the sensor folder, sensor name: {0}", sensorName);
                        throw new APIException(Response.Status.BAD_REQUEST, "GENERIC0002", I18N.getMsg("sensor.failure.script.validation"));
                    }
                    // The bytes use the platform's default charset. Size and SHA-256 checksum are
                    // then taken from the written file rather than from the request string.
                    Long fileID = ApiFactoryProvider.getFileAccessAPI().writeFile(destinationPath, script.getBytes());
                    Long fileSize = ApiFactoryProvider.getFileAccessAPI().getFileSize(destinationPath);
                    String checksum = ChecksumProvider.getInstance().GetSHA256HashFromFile(destinationPath);
                    LOGGER.log(Level.INFO, "Adding Script details for {0} sensor, platform: {1}", new Object[] {sensorName, platform});
                    Boolean status = SensorsUtil.updateSensorScriptDetails(scriptDetail, sensorID, destinationPath, fileID, fileName, fileSize, checksum, platform);
                    // A false status stops the loop with a 500; script files and rows already
                    // written for earlier platforms stay as they are.
                    if (!status) {
                        LOGGER.log(Level.WARNING, "Failed to persist script for the sensor, sensor name: {0}", sensorName);
                        throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", I18N.getMsg("sensor.failure.script.validation"));
                    }
                    allowedPlatforms.remove(platform);
                }
        } catch (APIException e) {
            LOGGER.log(Level.SEVERE, "Exception while persisting sensor", e);
            throw e;
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while writing file in DFS / Generating checksum", e);
            throw new Exception(I18N.getMsg("sensor.failure.addScript"));
        }
        try{
            // Output variables are saved last, keyed by the persisted sensor ID.
            SensorsUtil.addOrUpdateOutputVariables(outputVariablesJSONArray, sensorID);
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while persisting output Variables", e);
            throw new Exception(I18N.getMsg("sensor.failure.output_variables.validation"));
        }
        result.put("status", I18N.getMsg("sensor.success"));
        result.put("message", I18N.getMsg(sensorTempID == null ?  "sensor.success.add_sensor" : "sensor.success.modify_sensor", sensorName));
        // sensorID cannot be null here, because it was set from the persisted row or the method
        // has already thrown.
        result.put("sensorID", sensorID.toString());
        result.put("sensorName", sensorName);
        return result;
    }

    /**
     * Builds the edit view of a sensor from two joins on SENSOR_ID: one to the script rows and one
     * to the output-variable rows. It answers NOT_FOUND only when both joins come back null or
     * empty.
     */
    public HashMap<String, Object> getSensorDetails(Long sensorID) throws Exception{
        HashMap<String, Object> result = new HashMap<>();
        try {
            LOGGER.log(Level.FINE, "Getting sensor details for the sensor: {0}", new Object[]{sensorID});
            DataObject sensorToScriptDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorScriptDetails", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            DataObject sensorToOutputVariablesDO = SensorsDAOUtil.getJoinDataObject("EASensors", "EASensorOutputVariables", "SENSOR_ID", "SENSOR_ID", sensorID, QueryConstants.EQUAL, "", null, QueryConstants.EQUAL, 2);
            if((sensorToScriptDO == null || sensorToScriptDO.isEmpty()) && (sensorToOutputVariablesDO == null || sensorToOutputVariablesDO.isEmpty())) {
                LOGGER.log(Level.WARNING, "Sensor not available, sensor ID : {0}", sensorID);
                throw new APIException(Response.Status.NOT_FOUND, "GENERIC0002", I18N.getMsg("sensor.not_found"));
            }
            if(sensorToScriptDO != null && !sensorToScriptDO.isEmpty()) {
                // Name and description come from the first EASensors row of the script join.
                Row sensorRow = sensorToScriptDO.getFirstRow("EASensors");
                result.put("sensorName", sensorRow.getString("SENSOR_NAME"));
                result.put("description", sensorRow.getString("SENSOR_DESCRIPTION"));
                Iterator<Row> sensorScriptDetailsRow = sensorToScriptDO.getRows("EASensorScriptDetails");
                while (sensorScriptDetailsRow.hasNext()) {
                    Row scriptRow = sensorScriptDetailsRow.next();
                    String filePath = scriptRow.getString("SCRIPT_DOWNLOAD_URL");
                    String content = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(filePath);
                    String exitCodes = scriptRow.getString("EXIT_CODE");
                    String scriptArgs = scriptRow.getString("SCRIPT_ARGS");
                    // SCRIPT_ARGS is kept encrypted in the table and decrypted before it is
                    // returned.
                    scriptArgs = ApiFactoryProvider.getCryptoAPI().decrypt(scriptArgs, 9);
                    // Each script's content is keyed by its platform name. scriptArgs and exitCode
                    // are single keys, so when there are several script rows the last row read
                    // supplies them.
                    result.put(SensorsUtil.getPlatformNameFromPlatformID(scriptRow.getInt("PLATFORM_ID")), content);
                    result.put("scriptArgs", scriptArgs);
                    result.put("exitCode", exitCodes);
                }
            }
            if(sensorToOutputVariablesDO != null && !sensorToOutputVariablesDO.isEmpty()) {
                LOGGER.log(Level.FINE, "Getting output variables for the sensor: {0}", new Object[]{sensorID});
                Iterator<Row> sensorOutputVariablesRow = sensorToOutputVariablesDO.getRows("EASensorOutputVariables");
                List<HashMap<String,Object>> outputVariablesArray = new ArrayList<>();
                // id is the row's position in this response, starting at 1, so three rows give 1,
                // 2 and 3; it is not a database key.
                int id = 0;
                while (sensorOutputVariablesRow.hasNext()) {
                    HashMap<String,Object> outputVariablesJSON = new HashMap<>();
                    Row outputVariableRow = sensorOutputVariablesRow.next();
                    id++;
                    outputVariablesJSON.put("id", id);
                    outputVariablesJSON.put("variableName", outputVariableRow.getString("OUTPUT_PARAM_NAME"));
                    outputVariablesJSON.put("displayName", outputVariableRow.getString("DISPLAY_NAME"));
                    // The stored integer type is returned as a string, for example 3 becomes "3".
                    outputVariablesJSON.put("dataType", outputVariableRow.getInt("OUTPUT_PARAM_TYPE").toString());
                    outputVariablesJSON.put("defaultValue", outputVariableRow.getString("DEFAULT_VALUE"));
                    outputVariablesJSON.put("isPII", outputVariableRow.getBoolean("IS_PRIVATE"));
                    outputVariablesJSON.put("description", outputVariableRow.getString("DESCRIPTION"));
                    outputVariablesArray.add(outputVariablesJSON);
                }
                result.put("outputVariables", outputVariablesArray);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting sensor details", e);
            throw e;
        }
        if(result.isEmpty()) {
            throw new APIException(Response.Status.NOT_FOUND, "GENERIC0002", I18N.getMsg("sensor.not_found"));
        }
        return result;
    }

    /**
     * Deletes the sensor only when no other module uses it. Otherwise the method looks up the name
     * and the using modules and fails with BAD_REQUEST, leaving the sensor in place.
     */
    public HashMap<String, String> deleteSensor(Long sensorID) throws Exception {
        HashMap<String, String> result = new HashMap<>();
        Boolean usedInOtherModules = SensorsUtil.checkDependentModulesUsage(sensorID);
        String sensorName;
        if(!usedInOtherModules) {
            sensorName = sensorsUtil.deleteSensor(sensorID);
            // An empty name from the helper is treated as "no such sensor" and reported as
            // BAD_REQUEST, not NOT_FOUND.
            if(sensorName.equals("")) {
                throw new APIException(Response.Status.BAD_REQUEST, "GENERIC0002", I18N.getMsg("sensor.failure.delete.not_found"));
            }
            result.put("sensorDeleted", Boolean.TRUE.toString());
            result.put("message", I18N.getMsg("sensor.success.delete", sensorName));
            result.put("sensorID", sensorID.toString());
            result.put("sensorName", sensorName);
            return result;
        }
        // The cast expects SENSOR_NAME to come back as a String.
        sensorName =  (String) SensorsDAOUtil.getParticularColumnDetails("EASensors","SENSOR_ID",sensorID, "SENSOR_NAME");
        Set<String> moduleSet = sensorsUtil.getModuleSet(sensorID);
        String message = moduleSet.toString().substring(1, moduleSet.toString().length()-1);
        LOGGER.log(Level.SEVERE, "{0} sensor is being used in other modules. Please delete in other modules and delete here", new Object[]{sensorName});
        throw new APIException(Response.Status.BAD_REQUEST, "GENERIC0002", I18N.getMsg("sensor.failure.delete.reason", sensorName, message));
    }

    /**
     * Only backslash-quote pairs change and other escapes stay as typed, so Write-Output \"x\"
     * becomes Write-Output "x".
     */
    public static String replaceEscapedQuotes(String content) {
        return content.replace("\\\"","\"");
    }

    /**
     * Both paths are made canonical, which collapses ".." segments and can resolve links. The
     * target must then start with the base plus a separator: that rejects a sibling such as
     * sensor2 for the base sensor, and it rejects the base folder itself.
     */
    private static boolean isWithinDirectory(String baseDirectory, String path) throws IOException {
        String basePath = new File(baseDirectory).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Gives fixed PowerShell snippets under the single key "ps1". The angle-bracket placeholders
     * are left unfilled, so filling them yields lines such as [int]$count=0; and Write-Output
     * "Count:$count";.
     */
    public HashMap<String, HashMap<String, String>> getSensorTemplates() {
        HashMap<String, HashMap<String, String>> environment = new HashMap<>();
        HashMap<String, String> template = new HashMap<>();
        template.put("header", "[<dataType>]$<variableName>=<defaultValue>;");
        template.put("footer", "Write-Output \"<displayName>:$<variableName>\";");
        environment.put("ps1", template);
        return environment;
    }

    /**
     * status is true, with errorCode EAEX002 added, when the first relation row has a STATUS other
     * than EDITED or NOTIFIED. No row, or either of those two statuses, gives false with no
     * errorCode. Any failure becomes a 500, including a null STATUS, since equals is then called
     * on null.
     */
    public Map getExtensionStatus(Long sensorID) throws APIException {
        Map responseMap = new HashMap<>();
        Boolean status = false;
        DataObject dataObject= null;
        try {
            dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", new Criteria(Column.getColumn("EASensorExtensionsRel","SENSOR_ID"), sensorID, QueryConstants.EQUAL));
            if(dataObject!=null && !dataObject.isEmpty()){
                Row row=dataObject.getFirstRow("EASensorExtensionsRel");
                String extensionStatus=row.getString("STATUS");
                if(!extensionStatus.equals("EDITED") && !extensionStatus.equals("NOTIFIED")){
                    status = true;
                    responseMap.put("errorCode", "EAEX002");
                }
            }
            responseMap.put("status", status);
        } catch (Exception e) {
           LOGGER.log(Level.SEVERE,"Exception in getting the Extension status",e);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
        }
        return  responseMap;
    }

    /**
     * Moves a CREATED or UPDATED extension to NOTIFIED and reports "updateSuccess". Any other
     * existing status reports "allReadyUpdate" and writes nothing.
     */
    public Map updateExtensionStatus(Long sensorID) throws APIException {
        Map responseMap = new HashMap<>();
        DataObject dataObject= null;
        try {
            dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", new Criteria(Column.getColumn("EASensorExtensionsRel","SENSOR_ID"), sensorID, QueryConstants.EQUAL));
            if(dataObject!=null && !dataObject.isEmpty()){
                Row row=dataObject.getFirstRow("EASensorExtensionsRel");
                String extensionStatus=row.getString("STATUS");
                if(extensionStatus.equals("CREATED") || extensionStatus.equals("UPDATED")){
                    // The write goes through the extensions factory by sensor ID, not through the
                    // row read above.
                    new ExtensionsFactoryImpl().updateExtensionStatus(sensorID,"NOTIFIED");
                    responseMap.put("status", "updateSuccess");
                }else{
                    responseMap.put("status", "allReadyUpdate");
                }
            }else{
                // With no relation row the status is "extensionNotFound", which the controller
                // answers with 400.
                responseMap.put("status", "extensionNotFound");
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception in getting the Extension status",e);
            // The message here is passed as a raw key, not translated through I18N as in the
            // methods above.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
        }
        return  responseMap;
    }
}
