/*
 * Drives the sensors REST endpoints over HTTP through JerseyTest, using the application the server
 * loads, and checks both the answers and what ends up in the database and on disk. Each test
 * starts from emptied sensor tables and builds its sensor forms with SensorsTestSupport.sensor. It
 * then goes through the small request helpers below, which fix the path, verb and media type of
 * each endpoint. Several tests also reach past the API, into DBUtil, the script files,
 * ExtensionsFactoryImpl or SensorsImpl, to set up extension or module state that the endpoints
 * must then respect.
 */
package com.me.sensors.api;

import static com.me.sensors.SensorsTestSupport.firstScript;
import static com.me.sensors.SensorsTestSupport.sensor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.sensors.SensorsTestSupport;
import com.me.sensors.jersey.SensorsApplicationLoader;
import com.me.sensors.proxy.SensorsImpl;
import com.me.sensors.template.ExtensionsFactoryImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.test.JerseyTest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The REST jobs, through the application the server loads.
 */
public class SensorsRestApiTest extends JerseyTest {

    /**
     * JerseyTest calls this to build the application under test. Returning the loader means
     * routing, providers and error handling are the ones the server itself uses.
     */
    @Override
    protected Application configure() {
        return new SensorsApplicationLoader();
    }

    @BeforeEach
    public void start() throws Exception {
        // super.setUp starts the test container that target() sends requests to. It must run
        // before anything else in a test, or every request fails.
        super.setUp();
        // Tables are emptied after the container is up, so each test sees no sensors left over
        // from an earlier one.
        SensorsTestSupport.clearTables();
    }

    @AfterEach
    public void stop() throws Exception {
        super.tearDown();
    }

    /**
     * Returns the raw response, so callers can check a refusal's status and body, not only a
     * success.
     */
    private Response add(HashMap<String, HashMap> form) {
        return target("addSensor").request().post(Entity.json(form));
    }

    /**
     * For additions that must succeed. The id comes back as a string in the body; callers convert
     * it to a Long where they query the database.
     */
    private String addSensor(HashMap<String, HashMap> form) {
        Map result = add(form).readEntity(Map.class);
        assertEquals("success", result.get("status"));
        return (String) result.get("sensorID");
    }

    private Response modify(String sensorID, HashMap<String, HashMap> form) {
        // The form is sent as a PUT with the versioned media type
        // application/modifySensor.v1+json, not application/json. A change to what the endpoint
        // consumes must be mirrored here.
        return target("modifySensor/" + sensorID).request().put(Entity.entity(form, "application/modifySensor.v1+json"));
    }

    private Map getSensor(String sensorID) {
        return target("getSensor/" + sensorID).request().get(Map.class);
    }

    /**
     * A JAX-RS response entity can be read only once, so a caller must not read the same response
     * again after this.
     */
    private static String errorMsg(Response response) {
        return (String) response.readEntity(Map.class).get("errorMsg");
    }

    /**
     * Unexpected failures are expected as status 500 with a JSON body carrying error code
     * GENERIC0002.
     */
    private static void assertInternalError(Response response) {
        assertEquals(500, response.getStatus());
        assertEquals("GENERIC0002", response.readEntity(Map.class).get("errorCode"));
    }

    /**
     * The form sends dataType "2", yet the listing must report it as the word number. The sensor
     * id, sent back as a string by addSensor, is listed as a number.
     */
    @Test
    public void listsSensorsWithTheirOutputVariables() {
        String sensorID = addSensor(sensor("DiskFree", "free"));
        List<Map> sensors = target("libraries").queryParam("type", "sensor").request().get(List.class);
        assertEquals(1, sensors.size());
        assertEquals(Integer.valueOf(sensorID), sensors.get(0).get("sensorID"));
        assertEquals("number", ((Map) ((List) sensors.get(0).get("outputVariables")).get(0)).get("dataType"));
    }

    @Test
    public void listsWindowsRemoteActionsFilteredAndPaged() throws Exception {
        // Filtering is case-insensitive: CLEAR matches both ClearTempFiles.ps1 and
        // Clear.Event.Logs.ps1, and the listing keeps repository order.
        List<Map> scripts = target("libraries").queryParam("type", "remote_action").queryParam("filter", "CLEAR").request().get(List.class);
        assertEquals(List.of("ClearTempFiles.ps1", "Clear.Event.Logs.ps1"), scripts.stream().map(s -> s.get("libraryName")).toList());
        assertEquals("ps1", scripts.get(1).get("libraryType"));
        List<Map> page = target("libraries").queryParam("type", "remote_action").queryParam("offset", 1).queryParam("limit", 2).request().get(List.class);
        // The second and third scripts of the repository: a .vbs is listed, a .bat is not.
        assertEquals(List.of("RestartSpooler.vbs"), page.stream().map(s -> s.get("libraryName")).toList());
        // A temporary repository replaces the default one through the system property. Of its two
        // Windows entries, only the name with a dot, CleanUp.ps1, must be listed.
        Path repository = Files.createTempFile("scripts", ".json");
        Files.writeString(repository, "[{\"scriptId\": 1, \"scriptName\": \"CleanUp\", \"description\": \"\", \"platformID\": 1},"
                + " {\"scriptId\": 2, \"scriptName\": \"CleanUp.ps1\", \"description\": \"\", \"platformID\": 1}]");
        System.setProperty("sensors.script.repository", repository.toString());
        try {
            List<Map> withoutDot = target("libraries").queryParam("type", "remote_action").request().get(List.class);
            assertEquals(List.of("CleanUp.ps1"), withoutDot.stream().map(s -> s.get("libraryName")).toList());
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the temporary repository
            // in force for later tests in the same JVM.
            System.clearProperty("sensors.script.repository");
        }
    }

    /**
     * The form's content holds backslash-escaped quotes. On disk the file must hold plain quotes,
     * sit under a Windows folder and be named by the sensor id, for example Windows/12.ps1.
     */
    @Test
    public void addStoresScriptFileAndEncryptedArguments() throws Exception {
        Map result = add(sensor("DiskFree", "free")).readEntity(Map.class);
        assertEquals("Sensor DiskFree was added", result.get("message"));
        Long sensorID = Long.valueOf((String) result.get("sensorID"));
        // SCRIPT_DOWNLOAD_URL holds a local file path here, which the test reads directly.
        String path = (String) DBUtil.getValueFromDB("EASensorScriptDetails", "SENSOR_ID", sensorID, "SCRIPT_DOWNLOAD_URL");
        assertTrue(path.endsWith("Windows/" + sensorID + ".ps1"));
        assertEquals("$free = 10; Write-Output \"Free:$free\"", Files.readString(Paths.get(path)));
        assertEquals(ChecksumProvider.getInstance().GetSHA256HashFromFile(path), DBUtil.getValueFromDB("EASensorScriptDetails", "SENSOR_ID", sensorID, "CHECKSUM"));
        // Only inequality is checked, so any stored form of the arguments other than the plain
        // text passes.
        assertNotEquals("-Drive C", DBUtil.getValueFromDB("EASensorScriptDetails", "SENSOR_ID", sensorID, "SCRIPT_ARGS"));
    }

    @Test
    public void getReturnsScriptArgumentsAndVariables() {
        Map details = getSensor(addSensor(sensor("DiskFree", "free")));
        assertEquals("DiskFree check", details.get("description"));
        // The script content comes back under the key of its platform name, and the arguments in
        // plain text.
        assertEquals("$free = 10; Write-Output \"Free:$free\"", details.get("Windows"));
        assertEquals("-Drive C", details.get("scriptArgs"));
        assertEquals("0", details.get("exitCode"));
        assertEquals("FREE", ((Map) ((List) details.get("outputVariables")).get(0)).get("displayName"));
        // An unknown id must answer 404.
        assertEquals(404, target("getSensor/999999").request().get().getStatus());
    }

    @Test
    public void modifyReplacesDetailsScriptAndVariables() {
        // The stored sensor has free and used; the new form has free and total. The result must be
        // exactly free and total, so variables missing from the form are dropped, not kept.
        String sensorID = addSensor(sensor("DiskFree", "free", "used"));
        HashMap<String, HashMap> form = sensor("DiskFree", "free", "total");
        form.get("sensorDetails").put("description", "changed");
        // An empty string for scriptArgs must be stored and returned as empty, not left at the old
        // -Drive C.
        firstScript(form).put("scriptArgs", "");
        assertEquals("Sensor DiskFree was modified", modify(sensorID, form).readEntity(Map.class).get("message"));
        Map details = getSensor(sensorID);
        assertEquals("changed", details.get("description"));
        assertEquals("", details.get("scriptArgs"));
        List<Map> variables = (List<Map>) details.get("outputVariables");
        // Sorted before comparing, so the test does not depend on the order the variables come
        // back in.
        assertEquals(List.of("free", "total"), variables.stream().map(v -> v.get("variableName")).sorted().toList());
    }

    @Test
    public void deleteRemovesSensorAndScript() throws Exception {
        String sensorID = addSensor(sensor("DiskFree", "free"));
        String path = (String) DBUtil.getValueFromDB("EASensorScriptDetails", "SENSOR_ID", Long.valueOf(sensorID), "SCRIPT_DOWNLOAD_URL");
        Map result = target("deleteSensor/" + sensorID).request().delete(Map.class);
        // sensorDeleted comes back as the string "true", not a boolean.
        assertEquals("true", result.get("sensorDeleted"));
        assertFalse(Files.exists(Paths.get(path)));
        assertEquals(404, target("getSensor/" + sensorID).request().get().getStatus());
        // A second delete of the same id is expected as 400 with a message, unlike getSensor,
        // which answers 404.
        Response again = target("deleteSensor/" + sensorID).request().delete();
        assertEquals(400, again.getStatus());
        assertEquals("The sensor to delete was not found", errorMsg(again));
    }

    @Test
    public void templatesHoldPs1HeaderAndFooter() {
        Map<String, Map> templates = target("getSensorTemplate").request().get(Map.class);
        // The placeholders in angle brackets are returned as literal text.
        assertEquals("[<dataType>]$<variableName>=<defaultValue>;", templates.get("ps1").get("header"));
        assertEquals("Write-Output \"<displayName>:$<variableName>\";", templates.get("ps1").get("footer"));
    }

    @Test
    public void extensionStatusIsInstalledUntilNotified() {
        String sensorID = addSensor(sensor("DiskFree", "free"));
        // With no extension linked to the sensor, status is false.
        assertEquals(false, target("getExtensionStatus/" + sensorID).request().get(Map.class).get("status"));
        // Linking the sensor to an extension makes status true, with error code EAEX002.
        new ExtensionsFactoryImpl().addExtensionsID(Long.valueOf(sensorID), "ext-disk", 1L);
        Map status = target("getExtensionStatus/" + sensorID).request().get(Map.class);
        assertEquals(true, status.get("status"));
        assertEquals("EAEX002", status.get("errorCode"));
    }

    @Test
    public void updateExtensionStatusNotifiesOnce() {
        String sensorID = addSensor(sensor("DiskFree", "free"));
        Entity<Map> update = Entity.json(Map.of("sensorID", Long.valueOf(sensorID), "extensionEdit", true));
        // Before any extension is linked, the update is refused with 400 and status
        // extensionNotFound.
        Response notFound = target("updateExtensionStatus").request().put(update);
        assertEquals(400, notFound.getStatus());
        assertEquals("extensionNotFound", notFound.readEntity(Map.class).get("status"));
        new ExtensionsFactoryImpl().addExtensionsID(Long.valueOf(sensorID), "ext-disk", 1L);
        // The first update after linking answers updateSuccess, and the same update again answers
        // allReadyUpdate. Afterwards getExtensionStatus reports false.
        assertEquals("updateSuccess", target("updateExtensionStatus").request().put(update, Map.class).get("status"));
        assertEquals("allReadyUpdate", target("updateExtensionStatus").request().put(update, Map.class).get("status"));
        assertEquals(false, target("getExtensionStatus/" + sensorID).request().get(Map.class).get("status"));
    }

    @Test
    public void addRejectsInvalidDetailsWithoutStoringThem() {
        // Each refused form below uses the new name Other, so only the rule under test can fail.
        // The final count of 1 shows that none of them was stored.
        addSensor(sensor("DiskFree", "free"));
        Response duplicateVariables = add(sensor("Other", "free", "free"));
        assertEquals(406, duplicateVariables.getStatus());
        assertEquals("Output variable names must be unique", errorMsg(duplicateVariables));
        HashMap<String, HashMap> linux = sensor("Other", "free");
        firstScript(linux).put("platform", "Linux");
        assertEquals("Sensors do not support the Linux platform", errorMsg(add(linux)));
        HashMap<String, HashMap> upperCaseExtension = sensor("Other", "free");
        firstScript(upperCaseExtension).put("fileName", "check.PS1");
        // The extension check is case-sensitive: check.PS1 is refused even though check.ps1 is
        // accepted.
        assertEquals("Sensors do not support .PS1 files", errorMsg(add(upperCaseExtension)));
        // The name clash is found after trimming and ignoring case: " diskfree " collides with
        // DiskFree.
        Response nameTaken = add(sensor(" diskfree ", "free"));
        assertEquals(406, nameTaken.getStatus());
        assertEquals("A sensor with this name already exists. Use a different name", errorMsg(nameTaken));
        // A form with an empty variable list is refused with 406, unlike a form with no variable
        // key at all, which gives 500 below.
        Response noVariables = add(sensor("Other"));
        assertEquals(406, noVariables.getStatus());
        assertEquals(1, target("libraries").queryParam("type", "sensor").request().get(List.class).size());
    }

    @Test
    public void modifyIsRefusedForInstalledExtensionTakenNameOrUsedSensor() throws Exception {
        String sensorID = addSensor(sensor("DiskFree", "free"));
        addSensor(sensor("CpuLoad", "load"));
        // Renaming to CPULOAD clashes with the existing CpuLoad regardless of case, so it is
        // refused with 406.
        assertEquals(406, modify(sensorID, sensor("CPULOAD", "free")).getStatus());
        new ExtensionsFactoryImpl().addExtensionsID(Long.valueOf(sensorID), "ext-disk", 1L);
        // While the linked extension has not been notified, modify is refused with status
        // Extension Edited and code EAEX002.
        Map refused = modify(sensorID, sensor("DiskFree", "free")).readEntity(Map.class);
        assertEquals("Extension Edited", refused.get("status"));
        assertEquals("EAEX002", refused.get("errorCode"));
        // Marking the extension NOTIFIED removes that block, so the next refusal comes from the
        // workflow mapping alone.
        new ExtensionsFactoryImpl().updateExtensionStatus(Long.valueOf(sensorID), "NOTIFIED");
        // A mapping made with 1 as its last argument is reported as Workflow in the message.
        new SensorsImpl().addOrUpdateModuleMapping(5L, List.of(Long.valueOf(sensorID)), 1);
        Response used = modify(sensorID, sensor("DiskFree", "free"));
        assertEquals(406, used.getStatus());
        assertEquals("Sensor DiskFree is used in Workflow. Remove it there before changing it", errorMsg(used));
    }

    @Test
    public void unexpectedErrorsAnswer500WithAnErrorBody() throws Exception {
        // Each of the four calls fails in a different place: libraries without a type, add or
        // modify with the outputVariables key removed, and getSensor after its script file was
        // deleted from disk.
        assertInternalError(target("libraries").request().get());
        HashMap<String, HashMap> withoutVariables = sensor("DiskFree");
        withoutVariables.get("sensorDetails").remove("outputVariables");
        assertInternalError(add(withoutVariables));
        String sensorID = addSensor(sensor("DiskFree", "free"));
        assertInternalError(modify(sensorID, withoutVariables));
        Files.delete(Paths.get((String) DBUtil.getValueFromDB("EASensorScriptDetails", "SENSOR_ID", Long.valueOf(sensorID), "SCRIPT_DOWNLOAD_URL")));
        assertInternalError(target("getSensor/" + sensorID).request().get());
    }

    @Test
    public void deleteIsRefusedNamingOnlyTheModulesOfThatSensor() throws Exception {
        String inWorkflow = addSensor(sensor("DiskFree", "free"));
        String inOtherModule = addSensor(sensor("CpuLoad", "load"));
        // Each sensor is mapped into a different module. The refusal must name only the module of
        // the sensor being deleted, never both.
        new SensorsImpl().addOrUpdateModuleMapping(5L, List.of(Long.valueOf(inWorkflow)), 1);
        new SensorsImpl().addOrUpdateModuleMapping(6L, List.of(Long.valueOf(inOtherModule)), 2);
        Response workflow = target("deleteSensor/" + inWorkflow).request().delete();
        assertEquals(400, workflow.getStatus());
        assertEquals("Sensor DiskFree is used in Workflow. Remove it there before deleting it", errorMsg(workflow));
        Response other = target("deleteSensor/" + inOtherModule).request().delete();
        assertEquals(400, other.getStatus());
        assertEquals("Sensor CpuLoad is used in . Remove it there before deleting it", errorMsg(other));
    }
}
