package com.me.sensors.template.dao;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import org.json.JSONObject;

/**
 * Fills persistence rows from sensor JSON; callers create the Row for the right table and write it
 * themselves.
 */
public class SensorsRowConstructor {

	public static SensorsRowConstructor sensorsRowConstructor = null;

	/**
	 * Created on first use and shared after that.
	 */
	public static SensorsRowConstructor getInstance() {
		if (sensorsRowConstructor == null) {
			sensorsRowConstructor = new SensorsRowConstructor();
		}
		return sensorsRowConstructor;
	}

	/**
	 * This method will fill the row for the EASensors table from the JSONObject passed.
	 *
	 * @param sensorsRow
	 * @param sensorDetails
	 * @param sensorID
	 */
	public void constructAddOrUpdateSensorRow(Row sensorsRow, JSONObject sensorDetails, Long sensorID) {
		// sensorName is required; getString throws when it is missing.
		sensorsRow.set("SENSOR_NAME", sensorDetails.getString("sensorName"));
		// A null sensorID means a new sensor: creator and both timestamps are set now, read
		// separately so they can differ by a millisecond.
		if (sensorID == null) {
			sensorsRow.set("CREATED_BY", DMUserHandler.getLoginId());
			sensorsRow.set("CREATED_TIME", System.currentTimeMillis());
			sensorsRow.set("MODIFIED_TIME", System.currentTimeMillis());
		} else {
			sensorsRow.set("MODIFIED_BY", DMUserHandler.getLoginId());
			// On update the creator columns are left alone and MODIFIED_TIME comes from the JSON,
			// the current time when absent.
			sensorsRow.set("MODIFIED_TIME", sensorDetails.optLong("modifiedTime", System.currentTimeMillis()));
		}
		// A missing description is stored as "--", the same default used for output variables.
		sensorsRow.set("SENSOR_DESCRIPTION", sensorDetails.optString("description", "--"));
		sensorsRow.set("ALL_CUSTOMERS", sensorDetails.optBoolean("allCustomers", false));
	}

	/**
	 * This method will fill the row for the EASensorScriptDetails table from the JSONObject passed.
	 *
	 * @param sensorDetailsJSON
	 * @param sensorID
	 * @param destinationPath
	 * @param fileName
	 * @param fileID
	 * @param fileSize
	 * @param checksum
	 * @param platform
	 * @param sensorScriptDetailsRow
	 */
	public void constructAddOrUpdateSensorScriptDetailsRow(JSONObject sensorDetailsJSON, Long sensorID, String destinationPath, String fileName, Long fileID, Long fileSize, String checksum, int platform, Row sensorScriptDetailsRow) {
		sensorScriptDetailsRow.set("FILE_ID", fileID);
		sensorScriptDetailsRow.set("SENSOR_ID", sensorID);
		sensorScriptDetailsRow.set("PLATFORM_ID", platform);
		sensorScriptDetailsRow.set("FILE_NAME", fileName);
		sensorScriptDetailsRow.set("FILE_SIZE", fileSize);
		sensorScriptDetailsRow.set("SCRIPT_ARGS", sensorDetailsJSON.optString("scriptArgs", ""));
		// The destination path is what goes into the download URL column.
		sensorScriptDetailsRow.set("SCRIPT_DOWNLOAD_URL",destinationPath);
		sensorScriptDetailsRow.set("EXIT_CODE", sensorDetailsJSON.optString("exitCode", ""));
		sensorScriptDetailsRow.set("CHECKSUM", checksum);
	}

	/**
	 * This method will fill the row for the EASensorOutputVariables table from the JSONObject passed.
	 *
	 * @param sensorID
	 * @param outputVariablesJSON
	 * @param sensorOutputVariablesRow
	 */
	public void constructAddOrUpdateOutputVariablesRow( Long sensorID,JSONObject outputVariablesJSON, Row sensorOutputVariablesRow) {
		sensorOutputVariablesRow.set("SENSOR_ID", sensorID);
		// variableName and dataType are required; the other fields fall back to defaults.
		sensorOutputVariablesRow.set("OUTPUT_PARAM_NAME", outputVariablesJSON.getString("variableName"));
		sensorOutputVariablesRow.set("OUTPUT_PARAM_TYPE", outputVariablesJSON.getString("dataType"));
		// The JSON key isPII is stored as IS_PRIVATE.
		sensorOutputVariablesRow.set("IS_PRIVATE", outputVariablesJSON.optBoolean("isPII", false));
		sensorOutputVariablesRow.set("DEFAULT_VALUE", outputVariablesJSON.optString("defaultValue", ""));
		sensorOutputVariablesRow.set("DISPLAY_NAME", outputVariablesJSON.optString("displayName", ""));
		sensorOutputVariablesRow.set("DESCRIPTION", outputVariablesJSON.optString("description", "--"));
	}

	/**
	 * @param moduleID
	 * @param moduleActionID
	 * @param usageMappingRow
	 */
	public void constructSensorMappingRow(Long moduleID,Long moduleActionID,int moduleType,String table,Row usageMappingRow) {
		// Both branches set the same three columns, storing moduleActionID as SENSOR_ID.
		if(table.equalsIgnoreCase("EASensorsUsageMapping")) {
			usageMappingRow.set("COMPONENT_ID", moduleID);
			usageMappingRow.set("COMPONENT_TYPE", moduleType);
			usageMappingRow.set("SENSOR_ID", moduleActionID);
		}
		else {
			usageMappingRow.set("COMPONENT_ID", moduleID);
			usageMappingRow.set("COMPONENT_TYPE", moduleType);
			usageMappingRow.set("SENSOR_ID", moduleActionID);
		}
	}
}
