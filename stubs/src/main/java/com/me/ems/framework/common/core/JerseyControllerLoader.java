// Stand-in for the host server's JerseyControllerLoader: the classes registered for a provider, read
// from the static method that jersey-controllers.properties names for it.
package com.me.ems.framework.common.core;

import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

public class JerseyControllerLoader {
    private static final JerseyControllerLoader JERSEY_CONTROLLER_LOADER = new JerseyControllerLoader();

    public interface Provider {
    }

    public static JerseyControllerLoader getInstance() {
        return JERSEY_CONTROLLER_LOADER;
    }

    @SuppressWarnings("unchecked")
    public Set<Class<?>> getAllControllersForProvider(Provider provider) {
        try (InputStream in = JerseyControllerLoader.class.getResourceAsStream("/jersey-controllers.properties")) {
            Properties registrations = new Properties();
            registrations.load(in);
            String[] registration = registrations.getProperty(provider.toString()).split("#");
            return (Set<Class<?>>) Class.forName(registration[0]).getMethod(registration[1]).invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No controllers registered for " + provider, e);
        }
    }
}
