/*
 * Looks up the SensorsAPI implementation registered under REMOTE_ACTION_API_CLASS once, using the
 * inherited getImplClassInstance, and caches it in a static field.
 */
package com.me.sensors.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.eafw.factory.sensors.SensorsAPI;
import com.me.sensors.constants.SensorsProxyConstants;

public class SensorsFactoryProvider extends ApiFactoryProvider {
    private static SensorsAPI sensorsAPI = null;

    public static SensorsAPI getSensorsCoreAPI() {
        // A null lookup result is not cached, so the next call tries the lookup again.
        if (sensorsAPI == null) {
            sensorsAPI = (SensorsAPI) getImplClassInstance(SensorsProxyConstants.REMOTE_ACTION_API_CLASS);
        }
        return sensorsAPI;
    }
}
