/*
 * Serves as the JAX-RS application for the sensors API, and it takes its class set from the
 * controller loader's registry under SENSORSAPI.
 */
package com.me.sensors.jersey;

import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.Set;

import javax.ws.rs.core.Application;

public class SensorsApplicationLoader extends Application {
    @Override
    public Set<Class<?>> getClasses() {
        return JerseyControllerLoader.getInstance().getAllControllersForProvider(SensorsProvider.SENSORSAPI);
    }
}
