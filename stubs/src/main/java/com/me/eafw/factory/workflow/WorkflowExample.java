// Example of the host's workflows (not the workflow engine): maps a workflow component to sensors
// or remote actions, as the host does. The sensors module is looked up under SENSOR_IMPL_CLASS.
// Arguments: <sensor|remote_action> followed by
//   map <component ID> <module type> <ID>[,<ID>...] | data <ID> | unmap <component ID>
package com.me.eafw.factory.workflow;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.sensors.constants.SensorsProxyConstants;
import com.me.sensors.proxy.RemoteActionImpl;

import java.util.ArrayList;
import java.util.List;

public class WorkflowExample {
    public static void main(String[] args) throws Exception {
        ModuleActionAPI moduleActionAPI = args[0].equals("sensor")
                ? (ModuleActionAPI) ApiFactoryProvider.getImplClassInstance(SensorsProxyConstants.SENSOR_IMPL_CLASS)
                : new RemoteActionImpl();
        try {
            run(moduleActionAPI, args);
        } catch (APIException e) {
            System.out.println("Refused with " + e.getStatus().getStatusCode() + ": " + e.getErrorMsg());
        }
    }

    private static void run(ModuleActionAPI moduleActionAPI, String[] args) throws Exception {
        switch (args[1]) {
            case "map":
                List<Long> actionIDs = new ArrayList<>();
                for (String actionID : args[4].split(",")) {
                    actionIDs.add(Long.valueOf(actionID));
                }
                moduleActionAPI.addOrUpdateModuleMapping(Long.valueOf(args[2]), actionIDs, Integer.parseInt(args[3]));
                System.out.println("Component " + args[2] + " now uses " + args[0] + " " + actionIDs);
                break;
            case "data":
                System.out.println(moduleActionAPI.getModuleActionData(Long.valueOf(args[2])));
                break;
            case "unmap":
                moduleActionAPI.removeModuleMapping(Long.valueOf(args[2]));
                System.out.println("Component " + args[2] + " no longer uses any " + args[0]);
                break;
            default:
                System.out.println("Unknown command " + args[1]);
        }
    }
}
