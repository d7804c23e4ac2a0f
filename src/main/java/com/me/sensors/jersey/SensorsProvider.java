/*
 * This is the one-constant key that identifies the sensors API to the Jersey controller loader.
 */
package com.me.sensors.jersey;

import com.me.ems.framework.common.core.JerseyControllerLoader;

public enum SensorsProvider implements JerseyControllerLoader.Provider {
    SENSORSAPI;
}
