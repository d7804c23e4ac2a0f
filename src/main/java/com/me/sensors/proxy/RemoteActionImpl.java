/*
 * Connects remote action libraries to the module action interface. It fetches library details
 * through the SensorsAPI from SensorsFactoryProvider. Before it writes any mapping for a component
 * to RemoteActionUsageMapping, keyed on COMPONENT_ID, it checks every library id, and it also
 * removes those mappings. Each failure is logged and rethrown to the caller.
 */
package com.me.sensors.proxy;

import com.adventnet.ds.query.QueryConstants;
import com.me.eafw.factory.sensors.SensorsAPI;
import com.me.eafw.factory.workflow.ModuleActionAPI;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.sensors.factory.SensorsFactoryProvider;
import com.me.sensors.template.dao.SensorsDAOUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Action Class for EA
 */
public class RemoteActionImpl implements ModuleActionAPI, SensorsAPI {

    private static final Logger LOGGER = Logger.getLogger(RemoteActionImpl.class.getName());

    @Override
    public JSONObject getModuleActionData(Long libraryID) throws Exception {
        // This delegates to the implementation registered under REMOTE_ACTION_API_CLASS, so the
        // JSON shape comes from that class.
        return SensorsFactoryProvider.getSensorsCoreAPI().getLibraryDetails(libraryID);
    }

    @Override
    public void addOrUpdateModuleMapping(Long componentId, List<Long> scriptIdList, int moduleType) throws Exception {
        try {
            LOGGER.log(Level.INFO, "Mapping module to sensor");
            // The ids are validated before anything is written, so a rejected list leaves the
            // component's existing mappings untouched.
            Boolean isValidScript = SensorsFactoryProvider.getSensorsCoreAPI().areValidRemoteActionLibraries (scriptIdList);
            if (!isValidScript) {
                LOGGER.log(Level.SEVERE, "Invalid Remote action used");
                // This exception is raised inside the try, so the catch below logs it a second
                // time and rethrows it unchanged, which keeps the BAD_REQUEST status for the
                // caller.
                throw new APIException(Response.Status.BAD_REQUEST, "GENERIC0002", "Invalid Remote Action used. Please refresh the page to load the updated Remote Action list");
            }
            // The mapping is written to the same table and column that
            // RemoteActionCommonImpl.checkScriptUsageInEA reads through SENSOR_ID.
            SensorsDAOUtil.mapSensorForModule(componentId, scriptIdList, moduleType, "RemoteActionUsageMapping", "COMPONENT_ID", QueryConstants.EQUAL);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while mapping module to sensor", e);
            // The exception is rethrown as is, so the caller sees the original type and stack
            // rather than a wrapped one.
            throw e;
        }
    }

    @Override
    public void removeModuleMapping(Long componentID) throws Exception {
        try {
            LOGGER.log(Level.INFO, "Removing module mapping from sensor");
            // This removes the rows that addOrUpdateModuleMapping wrote for the component, from
            // the same table and key column.
            SensorsDAOUtil.removeModuleMapping(componentID, "RemoteActionUsageMapping", "COMPONENT_ID", QueryConstants.EQUAL);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while removing module usage relation", e);
            throw e;
        }

    }
}
