// Stand-in for the host server's ExtensionsFactory: what the extensions framework calls to install
// an extension into the customer space and to track it.
package com.me.eafw.factory;

import com.adventnet.persistence.DataAccessException;

import java.util.HashMap;

import org.json.JSONObject;

public interface ExtensionsFactory {
    JSONObject insertExtensionsIntoCustomerSpace(JSONObject extensions, String extensionsName, Long extensionsVersion, Boolean addAsNew, String displayVersion) throws Exception;

    Long getExtensionVersion(String extensionID);

    Boolean checkExtensionEdited(String extensionID);

    Long getExtensionInstalledID(String extensionID, Long extensionVersion);

    HashMap<String, Object> jsonObjectToHashMap(JSONObject jsonObject);

    void addExtensionsID(Long sensorId, String extensionsID, Long extensionsVersion);

    void removeExtensionRel(Long sensorID);

    void removeExtensionRelByExtension(String extensionID);

    void updateExtensionStatus(Long sensorID, String status) throws DataAccessException;

    Boolean checkSensorFlowInstalled(Long sensorID);
}
