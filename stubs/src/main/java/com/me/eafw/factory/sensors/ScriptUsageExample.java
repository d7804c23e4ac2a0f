// Example of the host's script repository (not the repository itself): asks the sensors module
// whether a workflow uses a script before the repository changes it. Argument: <script ID>
package com.me.eafw.factory.sensors;

import com.me.sensors.common.RemoteActionCommonImpl;

public class ScriptUsageExample {
    public static void main(String[] args) {
        Long scriptId = Long.valueOf(args[0]);
        System.out.println("Script " + scriptId + " used in a workflow: " + RemoteActionCommonImpl.getInstance().checkScriptUsageInEA(scriptId));
    }
}
