package com.me.sensors;

import com.adventnet.ds.query.DeleteQueryImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test data and a clean database for the sensors tests.
 */
public final class SensorsTestSupport {

    private SensorsTestSupport() {
    }

    /**
     * Empties every table; the rows of a sensor's own tables go with its EASensors row.
     */
    public static void clearTables() throws Exception {
        for (String table : new String[]{"EASensorsUsageMapping", "RemoteActionUsageMapping", "EASensors"}) {
            SyMUtil.getPersistence().delete(new DeleteQueryImpl(table));
        }
    }

    /**
     * Form data of a Windows sensor with one ps1 script and a number variable for each name.
     */
    public static HashMap<String, HashMap> sensor(String sensorName, String... variableNames) {
        HashMap<String, Object> script = new HashMap<>();
        script.put("platform", "Windows");
        script.put("fileName", "check.ps1");
        script.put("content", "$free = 10; Write-Output \\\"Free:$free\\\"");
        script.put("scriptArgs", "-Drive C");
        script.put("exitCode", "0");
        List<HashMap<String, Object>> variables = new ArrayList<>();
        for (String variableName : variableNames) {
            HashMap<String, Object> variable = new HashMap<>();
            variable.put("variableName", variableName);
            variable.put("displayName", variableName.toUpperCase());
            variable.put("dataType", "2");
            variables.add(variable);
        }
        HashMap<String, Object> details = new HashMap<>();
        details.put("sensorName", sensorName);
        details.put("description", sensorName + " check");
        details.put("sensorScriptDetails", new ArrayList<>(List.of(script)));
        details.put("outputVariables", variables);
        HashMap<String, HashMap> form = new HashMap<>();
        form.put("sensorDetails", details);
        return form;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> firstScript(HashMap<String, HashMap> form) {
        return ((List<HashMap<String, Object>>) form.get("sensorDetails").get("sensorScriptDetails")).get(0);
    }
}
