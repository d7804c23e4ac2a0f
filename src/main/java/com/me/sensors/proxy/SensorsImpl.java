/*
 * Connects sensors to the module action interface, in the same way RemoteActionImpl does for
 * remote actions. Details come from SensorsUtil.getSensorDetails, and mappings are written to and
 * removed from EASensorsUsageMapping, keyed on COMPONENT_ID. Failures are logged and then rethrown
 * unchanged.
 */
package com.me.sensors.proxy;

import com.adventnet.ds.query.QueryConstants;
import com.me.eafw.factory.sensors.SensorsAPI;
import com.me.eafw.factory.workflow.ModuleActionAPI;
import com.me.sensors.template.dao.SensorsDAOUtil;
import com.me.sensors.util.SensorsUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Action Class for EA
 */
public class SensorsImpl implements ModuleActionAPI, SensorsAPI {

    private static final Logger LOGGER = Logger.getLogger(SensorsImpl.class.getName());

    @Override
    public JSONObject getModuleActionData(Long scriptId) throws Exception {
        // The id is passed straight to SensorsUtil, which reads the details directly instead of
        // going through the factory provider.
        return SensorsUtil.getSensorDetails(scriptId);
    }

    @Override
    public void addOrUpdateModuleMapping(Long componentId, List<Long> scriptIdList, int moduleType) throws Exception {
        try {
            LOGGER.log(Level.INFO, "Mapping module to sensor");
            // No validity check comes before this call, unlike in RemoteActionImpl, so the id list
            // goes to the DAO exactly as given.
            SensorsDAOUtil.mapSensorForModule(componentId, scriptIdList, moduleType, "EASensorsUsageMapping", "COMPONENT_ID", QueryConstants.EQUAL);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while mapping module to sensor", e);
            throw e;
        }

    }

    @Override
    public void removeModuleMapping(Long componentID) throws Exception {
        try {
            LOGGER.log(Level.INFO, "Removing module mapping from sensor");
            // This removes what addOrUpdateModuleMapping wrote, using the same table and key
            // column.
            SensorsDAOUtil.removeModuleMapping(componentID, "EASensorsUsageMapping", "COMPONENT_ID", QueryConstants.EQUAL);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while removing module usage relation", e);
            throw e;
        }
    }
}
