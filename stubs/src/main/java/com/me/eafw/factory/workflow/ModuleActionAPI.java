// Stand-in for the host server's ModuleActionAPI: what a workflow calls on the module whose actions
// it uses.
package com.me.eafw.factory.workflow;

import java.util.List;

import org.json.JSONObject;

public interface ModuleActionAPI {
    JSONObject getModuleActionData(Long actionID) throws Exception;

    void addOrUpdateModuleMapping(Long componentId, List<Long> actionIDs, int moduleType) throws Exception;

    void removeModuleMapping(Long componentID) throws Exception;
}
