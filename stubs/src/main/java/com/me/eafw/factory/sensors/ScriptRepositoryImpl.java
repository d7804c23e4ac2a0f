// Stand-in for the host server's script repository: scripts read from the JSON file named by the
// system property sensors.script.repository (default stubs/script-repository.json), each with
// scriptId, scriptName, description and platformID (1 Windows, 2 Mac, 3 Linux).
package com.me.eafw.factory.sensors;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptRepositoryImpl implements SensorsAPI {
    private static final List<String> PLATFORMS = List.of("Windows", "Mac", "Linux");

    /**
     * The scripts of the platform ("All" for every one) whose name holds the filter text, from
     * offset on, at most limit of them.
     */
    @Override
    public List<Map> getScriptList(String platformName, Long customerID, Integer offset, Integer limit, String filter) throws Exception {
        List<Map> scripts = new ArrayList<>();
        for (JSONObject script : readScripts()) {
            boolean platformMatches = platformName.equalsIgnoreCase("All") || PLATFORMS.indexOf(platformName) + 1 == script.getInt("platformID");
            if (platformMatches && script.getString("scriptName").toLowerCase().contains(filter.toLowerCase())) {
                Map<String, Object> scriptDetails = new HashMap<>();
                scriptDetails.put("scriptId", script.getLong("scriptId"));
                scriptDetails.put("scriptName", script.getString("scriptName"));
                scriptDetails.put("description", script.getString("description"));
                scriptDetails.put("platformID", script.getInt("platformID"));
                scripts.add(scriptDetails);
            }
        }
        return scripts.subList(Math.min(offset, scripts.size()), Math.min(offset + limit, scripts.size()));
    }

    /**
     * The script with that ID, or null when the repository has none.
     */
    @Override
    public JSONObject getLibraryDetails(Long scriptId) throws Exception {
        return readScripts().stream().filter(script -> script.getLong("scriptId") == scriptId).findFirst().orElse(null);
    }

    @Override
    public Boolean areValidRemoteActionLibraries(List<Long> scriptIds) throws Exception {
        for (Long scriptId : scriptIds) {
            if (getLibraryDetails(scriptId) == null) {
                return false;
            }
        }
        return true;
    }

    private List<JSONObject> readScripts() throws Exception {
        String repositoryFile = System.getProperty("sensors.script.repository", "stubs/script-repository.json");
        JSONArray scripts = new JSONArray(Files.readString(Paths.get(repositoryFile)));
        List<JSONObject> scriptList = new ArrayList<>();
        for (int i = 0; i < scripts.length(); i++) {
            scriptList.add(scripts.getJSONObject(i));
        }
        return scriptList;
    }
}
