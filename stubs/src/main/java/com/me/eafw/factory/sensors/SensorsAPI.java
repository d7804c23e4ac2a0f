// Stand-in for the host server's SensorsAPI: the script repository's calls. An implementation
// overrides those it serves; the others are unsupported.
package com.me.eafw.factory.sensors;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface SensorsAPI {
    default List<Map> getScriptList(String platformName, Long customerID, Integer offset, Integer limit, String filter) throws Exception {
        throw new UnsupportedOperationException("getScriptList");
    }

    default JSONObject getLibraryDetails(Long scriptId) throws Exception {
        throw new UnsupportedOperationException("getLibraryDetails");
    }

    default Boolean areValidRemoteActionLibraries(List<Long> scriptIds) throws Exception {
        throw new UnsupportedOperationException("areValidRemoteActionLibraries");
    }

    default Boolean checkScriptUsageInEA(Long scriptId) {
        throw new UnsupportedOperationException("checkScriptUsageInEA");
    }
}
