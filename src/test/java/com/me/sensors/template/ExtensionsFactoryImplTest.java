/*
 * Tests how ExtensionsFactoryImpl turns an extension, given as the JSON form of a sensor, into a
 * stored sensor. It also keeps an EASensorExtensionsRel row for that sensor, holding the extension
 * id, version and status. The tests read EASensors and the relation table directly to see what
 * each install, edit and unlink left behind. Reinstalls are compared by sensor id and by the
 * version recorded for the extension id.
 */
package com.me.sensors.template;

import static com.me.sensors.SensorsTestSupport.sensor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.sensors.SensorsTestSupport;
import com.me.sensors.api.service.SensorsService;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Installing extensions as sensors, as the host's extensions framework calls it.
 */
public class ExtensionsFactoryImplTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own factory.
     */
    private final ExtensionsFactoryImpl extensionsFactory = new ExtensionsFactoryImpl();

    @BeforeEach
    public void clearTables() throws Exception {
        SensorsTestSupport.clearTables();
    }

    private static JSONObject extension(String sensorName) {
        // Built from the same nested map the REST tests post, so an extension has the shape of an
        // add-sensor form.
        return new JSONObject(sensor(sensorName, "free"));
    }

    private static Object relation(String column, Long sensorID) throws Exception {
        return DBUtil.getValueFromDB("EASensorExtensionsRel", "SENSOR_ID", sensorID, column);
    }

    @Test
    public void installCreatesSensorAndReinstallReusesIt() throws Exception {
        // The returned extensionId is the new sensor id as a string, and moduleName is SENSOR.
        JSONObject installed = extensionsFactory.insertExtensionsIntoCustomerSpace(extension("DiskFree"), "ext-disk", 1L, false, "1.0");
        Long sensorID = Long.valueOf(installed.getString("extensionId"));
        assertEquals("SENSOR", installed.get("moduleName"));
        assertEquals("DiskFree", DBUtil.getValueFromDB("EASensors", "SENSOR_ID", sensorID, "SENSOR_NAME"));
        assertEquals("CREATED", relation("STATUS", sensorID));
        assertEquals(1L, extensionsFactory.getExtensionVersion("ext-disk"));
        // Reinstalling with addAsNew true while the status is still CREATED gives back the same
        // sensor. The recorded version stays 1, not the 2 just passed.
        JSONObject again = extensionsFactory.insertExtensionsIntoCustomerSpace(extension("DiskFree"), "ext-disk", 2L, true, "2.0");
        assertEquals(sensorID.toString(), again.get("extensionId"));
        assertEquals(1L, extensionsFactory.getExtensionVersion("ext-disk"));
    }

    @Test
    public void addAsNewAfterAnEditCreatesARenamedSensor() throws Exception {
        Long sensorID = Long.valueOf(extensionsFactory.insertExtensionsIntoCustomerSpace(extension("DiskFree"), "ext-disk", 1L, false, "1.0").getString("extensionId"));
        HashMap<String, HashMap> edited = sensor("DiskFree", "free", "used");
        // Changing the sensor through SensorsService marks its relation EDITED.
        new SensorsService().addOrUpdateSensor(edited, sensorID);
        assertEquals("EDITED", relation("STATUS", sensorID));
        // After an edit, the same reinstall creates a new sensor named after the name and version
        // string, DiskFree plus _2.0. The relation moves to it, so the old sensor has none, and
        // version 2 is recorded.
        JSONObject installed = extensionsFactory.insertExtensionsIntoCustomerSpace(extension("DiskFree"), "ext-disk", 2L, true, "2.0");
        Long newSensorID = Long.valueOf(installed.getString("extensionId"));
        assertNotEquals(sensorID, newSensorID);
        assertEquals("DiskFree_2.0", installed.get("name"));
        assertEquals("DiskFree_2.0", DBUtil.getValueFromDB("EASensors", "SENSOR_ID", newSensorID, "SENSOR_NAME"));
        assertNull(relation("STATUS", sensorID));
        assertEquals(2L, extensionsFactory.getExtensionVersion("ext-disk"));
    }

    @Test
    public void unlinkingRemovesTheRelationButKeepsTheSensor() throws Exception {
        Long first = Long.valueOf(extensionsFactory.insertExtensionsIntoCustomerSpace(extension("DiskFree"), "ext-disk", 1L, false, "1.0").getString("extensionId"));
        Long second = Long.valueOf(extensionsFactory.insertExtensionsIntoCustomerSpace(extension("CpuLoad"), "ext-cpu", 3L, false, "1.0").getString("extensionId"));
        // Unlinking by extension id touches only that extension: ext-cpu keeps version 3.
        extensionsFactory.removeExtensionRelByExtension("ext-disk");
        assertNull(extensionsFactory.getExtensionVersion("ext-disk"));
        assertEquals(3L, extensionsFactory.getExtensionVersion("ext-cpu"));
        // Unlinking by sensor id does the same for the other extension.
        extensionsFactory.removeExtensionRel(second);
        assertNull(extensionsFactory.getExtensionVersion("ext-cpu"));
        // Neither unlink deletes the sensor itself; its EASensors row keeps its name.
        assertFalse(extensionsFactory.checkSensorFlowInstalled(first));
        assertEquals("DiskFree", DBUtil.getValueFromDB("EASensors", "SENSOR_ID", first, "SENSOR_NAME"));
    }
}
