/*
 * Builds the set of JAX-RS classes the sensors API needs. That set holds the JSON mapper provider,
 * the authentication, authorization and response filters, the exception mapper, the supporting
 * service classes and SensorsController.
 */
package com.me.sensors.jersey;

import com.me.eafw.filters.EIRestAuthorizationFilter;
import com.me.ems.framework.common.api.filters.APIAuthenticationServiceImpl;
import com.me.ems.framework.common.api.filters.AuthorizationServiceImpl;
import com.me.ems.framework.common.api.filters.ObjectMapperProvider;
import com.me.ems.framework.common.api.filters.Priorities;
import com.me.ems.framework.common.api.filters.ResponseServiceImpl;
import com.me.ems.framework.common.api.filters.RestAuthenticationFilter;
import com.me.ems.framework.common.api.filters.RestAuthorizationFilter;
import com.me.ems.framework.common.api.filters.RestExceptionMapper;
import com.me.ems.framework.common.api.filters.RestResponseFilter;
import com.me.sensors.api.controller.SensorsController;

import java.util.HashSet;
import java.util.Set;

/**
 * Jersey Controller Class for Sensors
 */
public class SensorsJerseyController {
    /**
     * This private constructor stops the class from being instantiated, since its only member is
     * static.
     */
    private SensorsJerseyController() {
    }

    /**
     * Each call returns a new HashSet, so a caller can change its copy without affecting others;
     * the set keeps no order and ignores duplicates.
     */
    public static Set<Class<?>> sensorsJerseyController() {
        Set<Class<?>> controllers = new HashSet<>();
        controllers.add(ObjectMapperProvider.class);
        controllers.add(RestAuthenticationFilter.class);
        controllers.add(RestAuthorizationFilter.class);
        controllers.add(RestExceptionMapper.class);
        controllers.add(RestResponseFilter.class);
        controllers.add(ResponseServiceImpl.class);
        controllers.add(Priorities.class);
        controllers.add(AuthorizationServiceImpl.class);
        controllers.add(APIAuthenticationServiceImpl.class);
        // This authorization filter is registered alongside RestAuthorizationFilter, so both are
        // active.
        controllers.add(EIRestAuthorizationFilter.class);
        // SensorsController is the single class in this set that comes from the sensors package.
        controllers.add(SensorsController.class);
        return controllers;
    }
}
