/*
 * Keeps the link between sensor extensions and sensors in the EASensorExtensionsRel table, where a
 * row ties a SENSOR_ID to an EXTENSIONS_ID with a VERSION and a STATUS.
 * insertExtensionsIntoCustomerSpace is the main path. It reads the STATUS and, for a fresh copy,
 * drops the old relation. It then looks up a sensor by extension ID and, only when none is found,
 * creates one through SensorsService and records the relation with addExtensionsID. The other
 * methods read, write or delete relation rows by extension ID or sensor ID, and the lookups use
 * only the first matching row.
 */
package com.me.sensors.template;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.eafw.factory.ExtensionsFactory;
import com.me.sensors.api.service.SensorsService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExtensionsFactoryImpl implements ExtensionsFactory {
	private static final Logger LOGGER = Logger.getLogger(ExtensionsFactoryImpl.class.getName());

	/**
	 * inserting Extensions in customer space
	 */
	@Override
	public JSONObject insertExtensionsIntoCustomerSpace(JSONObject extensions, String extensionsName, Long extensionsVersion, Boolean addAsNew, String displayVersion) throws Exception {
		// The converted sensor map is wrapped under the key "sensorDetails", which is the shape
		// passed to addOrUpdateSensor below.
		HashMap<String, HashMap> sensorDetails = new HashMap<String, HashMap>();
		JSONObject jsonObject = new JSONObject();
		SensorsService service = new SensorsService();
		// This is false when there is no relation row or the query fails, so the rename branch
		// only runs for an existing relation whose STATUS is EDITED.
		Boolean status = this.checkExtensionEdited(extensionsName);
		// For a fresh copy of an edited extension, the old relation is dropped so the lookup
		// below returns null and a new sensor is created instead of reusing the edited one.
		if(addAsNew != null && addAsNew && status) {
			removeExtensionRelByExtension(extensionsName);
			JSONObject sensorValue=extensions.getJSONObject("sensorDetails");
			// For example, sensorName "Disk" with displayVersion "2.1" becomes "Disk_2.1". The new
			// name is written back into the caller's extensions JSON, so the conversion on the
			// next line picks it up.
			String newName = sensorValue.getString("sensorName")+"_"+displayVersion;
			sensorValue.put("sensorName", newName);
		}
		// The value under "sensorDetails" must be a JSONObject for this cast. The conversion is
		// shallow, so nested objects stay as JSON.
		HashMap<String, Object> sensorData = this.jsonObjectToHashMap((JSONObject) extensions.get("sensorDetails"));
		sensorDetails.put("sensorDetails", sensorData);
		// A null version matches a relation row of any version for this extension ID.
		Long sensorID = this.getExtensionInstalledID(extensionsName, null);
		if(sensorID == null) {
			HashMap<String, String> resultSet = service.addOrUpdateSensor(sensorDetails, null);
			// When the result is null or not "success", no extensionId is put and no relation row
			// is written, but moduleName and name are still returned.
			if(resultSet !=null && resultSet.get("status").equals("success")) {
				sensorID = Long.parseLong(resultSet.get("sensorID"));
				jsonObject.put("extensionId", sensorID.toString());
				this.addExtensionsID(sensorID, extensionsName, extensionsVersion);
			}
		} else {
			// An existing sensor is reused as is; addExtensionsID is not called here, so its
			// VERSION and STATUS stay unchanged.
			jsonObject.put("extensionId", sensorID.toString());
		}
		jsonObject.put("moduleName", "SENSOR");
		// The name comes from sensorData, so it carries the "_" + displayVersion suffix when the
		// rename branch ran.
		jsonObject.put("name", sensorData.get("sensorName"));
		return jsonObject;
	}
	/**
	 * return the extension version for the extension id
	 * @param extension ID
	 * @return extension version
	 * 
	 */
	@Override
	public Long getExtensionVersion(String extensionID) {
		Long extensionVersion = null;
		try {
			// This returns the VERSION of the first row for the extension ID, or null when there
			// is no row or any exception is caught.
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "EXTENSIONS_ID"), extensionID, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("EASensorExtensionsRel");
				extensionVersion= row.getLong("VERSION");
			}
		}  catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception on get the extension version", e);
		}
		return extensionVersion;
	}

	/**
	 * check the current version is edited or not
	 */
	@Override
	public Boolean checkExtensionEdited(String extensionID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "EXTENSIONS_ID"), extensionID, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("EASensorExtensionsRel");
				String status = row.getString("STATUS");
				if(status.equals("EDITED")) {
					return true;
				}
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception checking version is edit or not");
		}
		return false;
	}
	
	/**
	 * get the sensor ID related to the given extension ID
	 * @param extension ID
	 * @return sensor ID
	 */
	@Override
	public Long getExtensionInstalledID(String extensionID, Long extensionVersion) {
		Long sensorId = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "EXTENSIONS_ID"), extensionID, QueryConstants.EQUAL);
			// With a version, both columns must match; for example, ID "x" with version 3 only
			// finds rows whose VERSION is 3.
			if(extensionVersion != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("EASensorExtensionsRel", "VERSION"), extensionVersion, QueryConstants.EQUAL));
			}
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("EASensorExtensionsRel");
				sensorId = row.getLong("SENSOR_ID");
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception on get sensor id");
		}
		return sensorId;
	}
	/**
	 * convert Json object to hash map
	 * @param JSONObject
	 * @return hash map object
	 */
	@Override
	public HashMap<String, Object> jsonObjectToHashMap(JSONObject jsonObject) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each top-level key is copied with its value untouched, so nested JSON objects and arrays
		// are not converted.
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonObject.get(key);
			map.put(key, value);
		}
		return map;
	}
	/**
	 * add or update the extension ID and version for the sensor
	 * @param sensor id
	 * @param extensionID
	 * @param extensionVersion
	 */
	@Override
	public void addExtensionsID(Long sensorId, String extensionsID, Long extensionsVersion) {
		try {
			// The lookup is keyed by SENSOR_ID, so each sensor has at most one relation row
			// written here. A new row gets STATUS CREATED. An existing row gets the new VERSION
			// and STATUS UPDATED, and its EXTENSIONS_ID is left unchanged.
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "SENSOR_ID"), sensorId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject.isEmpty()) {
				Row extensionsRelRow = new Row("EASensorExtensionsRel");
				extensionsRelRow.set("SENSOR_ID", sensorId);
				extensionsRelRow.set("EXTENSIONS_ID", extensionsID);
				extensionsRelRow.set("VERSION", extensionsVersion);
				extensionsRelRow.set("STATUS", "CREATED");
				dataObject.addRow(extensionsRelRow);
				DataAccess.add(dataObject);
			}
			else {
				Row extensionsRelRow = dataObject.getFirstRow("EASensorExtensionsRel");
				extensionsRelRow.set("VERSION", extensionsVersion);
				extensionsRelRow.set("STATUS", "UPDATED");
				dataObject.updateRow(extensionsRelRow);
				DataAccess.update(dataObject);
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception on update the template ID");
		}
	}
	/**
	 * remove the extension relation for the given sensor ID
	 */
	@Override
	public void removeExtensionRel(Long sensorID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "SENSOR_ID"), sensorID, QueryConstants.EQUAL);
			// The delete takes its table from the criteria column and removes every relation row
			// for this sensor.
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception on get remove the sensor version");
		}
	}
	/**
	 * remove the extension relation for the given extension ID
	 */
	@Override
	public void removeExtensionRelByExtension(String extensionID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "EXTENSIONS_ID"), extensionID, QueryConstants.EQUAL);
			// Every relation row with this extension ID is removed, whatever its version or
			// sensor.
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception on get remove the sensor version");
		}
	}
	/**
	 * update the extension status for the given sensor ID
	 */
	@Override
	public void updateExtensionStatus(Long sensorID, String status) throws DataAccessException {
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "SENSOR_ID"), sensorID, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("EASensorExtensionsRel");
				// The status string is stored as given, so callers choose values such as EDITED or
				// NOTIFIED that the check methods compare against.
				row.set("STATUS", status);
				dataObject.updateRow(row);
				DataAccess.update(dataObject);
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception on get remove the sensor version");
			// Unlike the other methods, this one rethrows after logging so the caller sees the
			// failed update.
			throw e;
		}
	}
	/**
	 * check the sensor is installed, i.e. its status is neither edited nor notified
	 */
	@Override
	public Boolean checkSensorFlowInstalled(Long sensorID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("EASensorExtensionsRel", "SENSOR_ID"), sensorID, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("EASensorExtensionsRel", criteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("EASensorExtensionsRel");
				String status = row.getString("STATUS");
				// The result is true for any other stored status, such as CREATED or UPDATED. It
				// is false when there is no row, when STATUS is EDITED or NOTIFIED, or when the
				// query fails.
				if(!status.equals("EDITED") && !status.equals("NOTIFIED")) {
					return true;
				}
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception while get the extension status");
		}
		return false;
	}
}
