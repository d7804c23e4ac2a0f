package com.me.sensors.template.validator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for validating form data
 */
public class SensorValidator {

    private static final Logger LOGGER = Logger.getLogger(SensorValidator.class.getName());
    private static SensorValidator sensorValidator = null;

    /**
     * Created on first call and reused afterwards. The validator keeps no per-request fields, so
     * one instance serves every call.
     */
    public static SensorValidator getInstance() {
        if (sensorValidator == null) {
            sensorValidator = new SensorValidator();
        }
        return sensorValidator;
    }

    /**
     * The function takes in sensor details and performs all the validation viz checking if the output variable names are unique
     * etc
     * If any validation fails, it throws an APIException
     * @param sensorDetails form data of the sensor, with the sensor details stored under the "sensorDetails" key
     * @param sensorID Sensor Identifier, null in case of new additions
     */
    public void validateDetails(HashMap<String, HashMap> sensorDetails, Long sensorID) throws APIException {
        // The form map must carry a "sensorDetails" entry holding "outputVariables" and
        // "sensorScriptDetails" arrays. getJSONArray throws JSONException when either is absent or
        // is not an array.
        JSONObject sensorDetailsJSON = new JSONObject(sensorDetails.get("sensorDetails"));
        JSONArray outputVariablesJSONArray = sensorDetailsJSON.getJSONArray("outputVariables");
        JSONArray sensorScriptDetails = sensorDetailsJSON.getJSONArray("sensorScriptDetails");

        // Checks run in this order and the first failure throws, so the name lookup against the
        // database only runs once the variables and scripts have passed.
        isValidSensorOutputVariableDetails(outputVariablesJSONArray);
        isValidSensorScriptDetails(sensorScriptDetails);
        isValidSensorName(sensorDetailsJSON, sensorID);
    }

    /**
     * The name is trimmed before comparison, so " Disk " clashes with an existing "Disk".
     */
    private void isValidSensorName(JSONObject sensorDetailsJSON, Long sensorID) throws APIException {
        String sensorName = sensorDetailsJSON.getString("sensorName").trim();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("EASensors"));
            query.addSelectColumn(new Column("EASensors", "SENSOR_ID"));
            query.addSelectColumn(new Column("EASensors", "SENSOR_NAME"));
            query.addSelectColumn(new Column("EASensors", "CREATED_BY"));

            Criteria allCustomerCriteria = new Criteria(new Column("EASensors", "ALL_CUSTOMERS"),
                    true, QueryConstants.EQUAL);
            Criteria customerCriteria = new Criteria(new Column("EASensors", "CREATED_BY"),
                    DMUserHandler.getLoginId(), QueryConstants.EQUAL);
            // The OR is built first and the name match is ANDed onto it, so only sensors shared
            // with all customers or created by the current login can clash.
            Criteria criteria = allCustomerCriteria.or(customerCriteria);
            criteria = criteria.and(new Criteria(new Column("EASensors", "SENSOR_NAME"),
                    sensorName, QueryConstants.EQUAL, false));

            // When editing, the sensor itself is excluded from the duplicate check
            if (sensorID != null) {
                criteria = criteria.and(new Criteria(new Column("EASensors", "SENSOR_ID"), sensorID, 1));
            }

            query.setCriteria(criteria);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            // Any returned EASensors row means the name is already taken in that scope.
            if (dataObject.containsTable("EASensors")) {
                LOGGER.log(Level.WARNING, "Sensor {0} already exists. Please use a different name", new Object[]{sensorName});
                throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002",
                        I18N.getMsg("sensor.failure.already_exists"));
            }
        } catch (DataAccessException e) {
            // A query failure is only logged. No exception reaches the caller, and validation
            // completes as if no clash were found.
            LOGGER.log(Level.SEVERE, "Exception while fetching sensor details while checking for duplicates", e);
        }
    }

    /**
     * Validating the sensor script details
     * @param sensorScriptDetails JSON Array having all the OS specific data and their corresponding file details
     */
    private void isValidSensorScriptDetails(JSONArray sensorScriptDetails) throws APIException {
        platformCheck(sensorScriptDetails);
        extensionCheck(sensorScriptDetails);
    }

    /**
     * The extension is taken from the last dot, so "a.b.ps1" gives ".ps1". Matching is
     * case-sensitive and includes the dot, so ".PS1" is rejected. A name without a dot is taken
     * whole and rejected too.
     */
    private void extensionCheck(JSONArray sensorScriptDetails) throws APIException {
        String[] allowedExtensions = {".ps1"};
        for (Object sensorScriptObject : sensorScriptDetails) {
            JSONObject scriptDetail = (JSONObject) sensorScriptObject;
            String fileName = scriptDetail.getString("fileName");
            String extension = fileName.substring(Math.max(fileName.lastIndexOf("."), 0));
            if (!Arrays.asList(allowedExtensions).contains(extension)) {
                LOGGER.log(Level.WARNING, "Currently sensors do not support {0} platform", new Object[]{extension});
                throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002", "sensor.failure.unsupported_file_format", new String[]{extension});
            }
        }
    }

    /**
     * Runs before the extension check, so an unsupported platform is reported first. Case is
     * ignored, so "WINDOWS" is accepted.
     */
    private void platformCheck(JSONArray sensorScriptDetails) throws APIException {
        String[] allowedPlatforms = {"windows"};
        for (Object sensorScriptObject : sensorScriptDetails) {
            JSONObject scriptDetail = (JSONObject) sensorScriptObject;
            String platform = scriptDetail.getString("platform");
            if (!Arrays.asList(allowedPlatforms).contains(platform.toLowerCase())) {
                LOGGER.log(Level.WARNING, "Currently sensors do not support {0} platform", new Object[]{platform});
                throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002", "sensor.failure.unsupported_platform", new String[]{platform});
            }
        }
    }

    /**
     * Checks if there is a duplication of variable name in the sensor data
     * @param outputVariablesJSONArray output variables of the sensor, each holding its variable name and details
     */
    private void isValidSensorOutputVariableDetails(JSONArray outputVariablesJSONArray) throws APIException {
        containsDuplicateOutputVariables(outputVariablesJSONArray);
    }

    /**
     * Names are compared exactly and case-sensitively, so "cpu" and "CPU" may coexist. For
     * ["a","b","a"], the set holds 2 names against a list of 3, so this throws. An empty array
     * passes. An entry without "variableName" throws JSONException.
     */
    public void containsDuplicateOutputVariables(JSONArray outputVariablesJSONArray) throws APIException{
        List<String> variableNames = IntStream.range(0, outputVariablesJSONArray.length())
                .mapToObj(outputVariablesJSONArray::getJSONObject)
                .map(obj -> obj.getString("variableName"))
                .collect(Collectors.toList());

        Set<String> uniqueVariableNames = new HashSet<>(variableNames);

        if (uniqueVariableNames.size() < variableNames.size()) {
            throw new APIException(Response.Status.NOT_ACCEPTABLE, "GENERIC0002",
                    I18N.getMsg("sensor.failure.output_variables.validation.duplicates"));
        }
    }
}
