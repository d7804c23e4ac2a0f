/*
 * Checks the module-mapping side of sensors and remote actions. A module id is mapped to a list of
 * sensor or script ids, and the usage checks consulted before edits and deletes must follow those
 * mappings. getModuleActionData must return what a module needs to run one item. Sensors are
 * created through SensorsService, and the sensor implementation is fetched through
 * ApiFactoryProvider as the host would. Remote actions use RemoteActionImpl directly against the
 * script repository.
 */
package com.me.sensors.proxy;

import static com.me.sensors.SensorsTestSupport.sensor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.eafw.factory.workflow.ModuleActionAPI;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.sensors.SensorsTestSupport;
import com.me.sensors.api.service.SensorsService;
import com.me.sensors.common.RemoteActionCommonImpl;
import com.me.sensors.constants.SensorsProxyConstants;
import com.me.sensors.util.SensorsUtil;

import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Workflows using sensors and remote actions, and the script repository asking about their use.
 */
public class ModuleActionTest {

    @BeforeEach
    public void clearTables() throws Exception {
        SensorsTestSupport.clearTables();
    }

    private static Long addSensor(String sensorName) throws Exception {
        // A null id makes addOrUpdateSensor add a new sensor. The returned map holds the new id as
        // a string.
        return Long.valueOf(new SensorsService().addOrUpdateSensor(sensor(sensorName, "free"), null).get("sensorID"));
    }

    @Test
    public void workflowMapsSensorsAndReadsTheirScripts() throws Exception {
        ModuleActionAPI sensors = (ModuleActionAPI) ApiFactoryProvider.getImplClassInstance(SensorsProxyConstants.SENSOR_IMPL_CLASS);
        Long disk = addSensor("DiskFree");
        Long cpu = addSensor("CpuLoad");
        sensors.addOrUpdateModuleMapping(7L, List.of(disk, cpu), 1);
        assertTrue(SensorsUtil.checkDependentModulesUsage(disk));
        JSONObject data = sensors.getModuleActionData(disk);
        assertEquals(disk, data.getLong("sensorID"));
        // The script path is expected to be relative, under
        // client-data/intelligence/sensor/Windows, and named by the sensor id.
        assertEquals("client-data/intelligence/sensor/Windows/" + disk + ".ps1", data.getJSONObject("1").getString("path"));
        assertEquals("free", data.getJSONArray("outputVariables").getJSONObject(0).getString("variableName"));
        // Mapping the same module id again replaces its list rather than adding to it. After
        // module 7 is mapped to cpu alone, disk is no longer in use.
        sensors.addOrUpdateModuleMapping(7L, List.of(cpu), 1);
        assertFalse(SensorsUtil.checkDependentModulesUsage(disk));
        assertTrue(SensorsUtil.checkDependentModulesUsage(cpu));
        // Removing the module's mapping frees every sensor it held.
        sensors.removeModuleMapping(7L);
        assertFalse(SensorsUtil.checkDependentModulesUsage(cpu));
    }

    @Test
    public void remoteActionsAreMappedOnlyWhenAllAreInTheRepository() throws Exception {
        RemoteActionImpl remoteActions = new RemoteActionImpl();
        // 301 to 303 are expected in the default repository, 999 not. One unknown id refuses the
        // whole list with 400.
        APIException refused = assertThrows(APIException.class, () -> remoteActions.addOrUpdateModuleMapping(8L, List.of(301L, 999L), 1));
        assertEquals(Response.Status.BAD_REQUEST, refused.getStatus());
        // Nothing from the refused list may be mapped, not even the known 301.
        assertFalse(RemoteActionCommonImpl.getInstance().checkScriptUsageInEA(301L));
        remoteActions.addOrUpdateModuleMapping(8L, List.of(301L, 302L), 1);
        assertTrue(RemoteActionCommonImpl.getInstance().checkScriptUsageInEA(301L));
        // 303 was never mapped, so it must not be reported as used.
        assertFalse(RemoteActionCommonImpl.getInstance().checkScriptUsageInEA(303L));
        assertEquals("ClearTempFiles.ps1", remoteActions.getModuleActionData(301L).getString("scriptName"));
        remoteActions.removeModuleMapping(8L);
        assertFalse(RemoteActionCommonImpl.getInstance().checkScriptUsageInEA(301L));
    }
}
