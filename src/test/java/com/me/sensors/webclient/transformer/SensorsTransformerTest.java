/*
 * Renders single cells of the sensors table through SensorsTransformer and checks the VALUE and
 * PAYLOAD attributes each column produces. Each cell gets its own TransformerContext over a row
 * map built by hand. The request behind the view context is a dynamic proxy that answers only an
 * isExport lookup, which is how the tests switch export mode on and off.
 */
package com.me.sensors.webclient.transformer;

import static com.me.sensors.SensorsTestSupport.sensor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.sensors.SensorsTestSupport;
import com.me.sensors.api.service.SensorsService;
import com.me.sensors.proxy.SensorsImpl;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The web console's sensors table, rendered cell by cell.
 */
public class SensorsTransformerTest {

    private final SensorsTransformer transformer = new SensorsTransformer();

    @BeforeEach
    public void clearTables() throws Exception {
        SensorsTestSupport.clearTables();
    }

    private static TransformerContext cell(String column, Map<String, Object> row, String isExport) {
        // The proxy answers any method whose first argument is "isExport" with the given value,
        // and null otherwise.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SensorsTransformerTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> "isExport".equals(args[0]) ? isExport : null);
        return new TransformerContext(column, row, new ViewContext(request));
    }

    /**
     * Renders with no export flag and returns the attributes the transformer wrote into this cell.
     */
    private Map<String, Object> render(String column, Map<String, Object> row) {
        TransformerContext cell = cell(column, row, null);
        transformer.renderCell(cell);
        return cell.getRenderedAttributes();
    }

    private static JSONObject link(Map<String, Object> rendered) {
        return ((JSONObject) rendered.get("PAYLOAD")).getJSONObject("link");
    }

    @Test
    public void rendersNameUsersOriginAndModulesUsingTheSensor() throws Exception {
        Long sensorID = Long.valueOf(new SensorsService().addOrUpdateSensor(sensor("DiskFree", "free"), null).get("sensorID"));
        // Mapping the sensor into module 9 with 1 as the last argument is what makes the Action
        // payload below report it as used in Workflow.
        new SensorsImpl().addOrUpdateModuleMapping(9L, List.of(sensorID), 1);
        Map<String, Object> row = new HashMap<>();
        row.put("EASensors.SENSOR_ID", sensorID);
        row.put("EASensors.NAME", "DiskFree");
        row.put("EASensors.CREATED_BY", 1L);
        assertEquals("DiskFree", render("EASensors.NAME", row).get("VALUE"));
        assertEquals(sensorID.toString(), link(render("EASensors.NAME", row)).get("urlParams"));
        // CREATED_BY 1 is expected to render as admin.
        assertEquals("admin", render("EASensors.CREATED_BY", row).get("VALUE"));
        // A MODIFIED_BY absent from the row renders as --.
        assertEquals("--", render("EASensors.MODIFIED_BY", row).get("VALUE"));
        // With no extension status in the row the origin is manual; with CREATED it becomes
        // extension.
        assertEquals("manual", render("EASensorExtensionsRel.STATUS", row).get("VALUE"));
        row.put("EASensorExtensionsRel.STATUS", "CREATED");
        assertEquals("extension", render("EASensorExtensionsRel.STATUS", row).get("VALUE"));
        Map<String, Object> action = render("Action", row);
        assertEquals(sensorID.toString(), action.get("VALUE"));
        // The Action cell's value is the sensor id. Its link payload carries the id as a string,
        // whether the sensor is used in other modules, and the module name.
        assertEquals(Map.of("usedInOtherModules", true, "message", "Workflow", "sensorID", sensorID.toString()), link(action).toMap());
    }

    @Test
    public void exportHidesOnlyTheActionColumn() throws Exception {
        // With isExport set, the Action column is left out. The name column stays renderable, and
        // Action is rendered when the flag is absent.
        assertFalse(transformer.checkIfColumnRendererable(cell("Action", Map.of(), "TRUE")));
        assertTrue(transformer.checkIfColumnRendererable(cell("EASensors.NAME", Map.of(), "true")));
        assertTrue(transformer.checkIfColumnRendererable(cell("Action", Map.of(), null)));
    }
}
