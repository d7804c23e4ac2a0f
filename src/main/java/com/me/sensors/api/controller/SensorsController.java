/*
 * Exposes sensor operations over JAX-RS: library listing, add, fetch, modify, delete, script
 * templates, and reading or updating extension status. Each endpoint delegates to the one
 * SensorsService held in a field and takes its result back from it. Add, modify and delete first
 * resolve a customer ID from the default customer, or from the X-Customer request property in MSP
 * mode. They record that ID and an outcome remark in a JSON entry that SecurityOneLineLogger
 * writes from a finally block. An APIException from the service mostly passes through unchanged,
 * while other exceptions are logged and turned into a 500 APIException carrying a generic error
 * code.
 */
package com.me.sensors.api.controller;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.eafw.annotations.AllRolesMatched;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.sensors.api.constants.SensorAPIPaths;
import com.me.sensors.api.constants.SensorMimeTypes;
import com.me.sensors.api.service.SensorsService;
import com.me.sensors.template.ExtensionsFactoryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/**
 * With an empty class-level path, each method's own path constant selects it relative to the
 * application root.
 */
@Path("")
public class SensorsController {

    private static final Logger LOGGER = Logger.getLogger(SensorsController.class.getName());

    /**
     * The service is created with the controller and is shared by every endpoint method of that
     * instance.
     */
    SensorsService service = new SensorsService();

    // To get the list of Libraries
    @GET
    @Path(SensorAPIPaths.LIBRARIES)
    @Produces(SensorMimeTypes.SENSORS)
    @AllRolesMatched(@RolesAllowed({"Sensor_Read", "All_Managed_Computer"}))
    public List getLibraryList(@Context ContainerRequestContext requestContext, @QueryParam("type") String scriptType,
                               @DefaultValue(value = "All") @QueryParam("platform") String platformName,
                               @DefaultValue(value = "0") @QueryParam("offset") Integer offset,
                               @DefaultValue(value = "100") @QueryParam("limit") Integer limit,
                               @DefaultValue(value = "") @QueryParam("filter") String filter) throws Exception {

        // With no query parameters, the service gets platform All, offset 0, limit 100 and an
        // empty filter; type has no default, so it is null when absent.
        try {
            // The default customer is overridden only in MSP mode, and the value All keeps the
            // default. For example, X-Customer "42" gives customerID 42.
            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (CustomerInfoUtil.getInstance().isMSP()) {
                String custIDStr = (String) requestContext.getProperty("X-Customer");

                if (!(custIDStr.equalsIgnoreCase("All"))) {
                    customerID = Long.parseLong(custIDStr);
                }
            }
            // Here the resolved customer ID is passed to the service to scope the library list.
            return service.getLibraryList(scriptType, platformName, customerID, offset, limit, filter);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Sensor Library list", e);
            // Any failure, including a non-numeric X-Customer rejected by parseLong, reaches the
            // client as a 500 with GENERIC0002 and the exception's message.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", e.getMessage());
        }
    }

    // Adds new Sensor
    @POST
    @Path(SensorAPIPaths.ADD_SENSORS)
    @Produces(SensorMimeTypes.ADD_SENSORS)
    @AllRolesMatched(@RolesAllowed({"Sensor_Write", "All_Managed_Computer"}))
    public HashMap<String, String> addSensor(HashMap<String, HashMap> sensorDetails, @Context ContainerRequestContext requestContext) throws APIException {
        // logData gathers the customer and outcome during the try, and finally writes it whether
        // the call succeeds or fails.
        JSONObject logData = new JSONObject();
        HashMap<String, String> result = new HashMap<>();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (CustomerInfoUtil.getInstance().isMSP()) {
                String custIDStr = (String) requestContext.getProperty("X-Customer");

                if (!(custIDStr.equalsIgnoreCase("All"))) {
                    customerID = Long.parseLong(custIDStr);
                }
            }
            logData.put("CUSTOMER_ID", customerID);
            // A null ID is passed here, while modifySensorDetails calls the same service method
            // with the path ID; the null is what separates an add from an update.
            result = service.addOrUpdateSensor(sensorDetails, null);
            // Success is a case-insensitive match against the localized sensor.success text. Any
            // other status leaves REMARKS unset, but the result is still returned to the client.
            if (result.containsKey("status") && result.get("status").equalsIgnoreCase(I18N.getMsg("sensor.success"))) {
                logData.put("REMARKS", "Successfully Added sensor");
            }
        } catch (APIException e) {
            // Rethrowing the APIException unchanged keeps the status and code the service chose.
            logData.put("REMARKS", "Failed to Add sensor");
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding a sensor");
            logData.put("REMARKS", "Failed to Add sensor");
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", e.getMessage());
        } finally {
            // This runs after the return value is fixed or the exception is thrown, so each add
            // attempt produces an ADD_SENSOR entry.
            SecurityOneLineLogger.log("Sensors", "ADD_SENSOR", logData, Level.INFO);
        }
        return result;
    }

    // Get details of a sensor by ID
    @GET
    @Path(SensorAPIPaths.GET_SENSOR)
    @Produces(SensorMimeTypes.GET_SENSOR)
    @AllRolesMatched(@RolesAllowed({"Sensor_Read", "All_Managed_Computer"}))
    public HashMap<String, Object> getSensorDetails(@PathParam("sensorID") Long sensorID) throws APIException {
        try {
            // This read needs no customer resolution or audit entry. An APIException passes
            // through, and anything else becomes a 500.
            return service.getSensorDetails(sensorID);
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching sensor details");
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", e.getMessage());
        }
    }

    // Modifies the sensor
    @PUT
    @Path(SensorAPIPaths.MODIFY_SENSOR)
    @Produces(SensorMimeTypes.MODIFY_SENSORS)
    @Consumes(SensorMimeTypes.MODIFY_SENSORS)
    @AllRolesMatched(@RolesAllowed({"Sensor_Write", "All_Managed_Computer"}))
    public HashMap<String, String> modifySensorDetails(HashMap<String, HashMap> sensorDetails, @PathParam("sensorID") Long sensorID, @Context ContainerRequestContext requestContext) throws APIException {
        JSONObject logData = new JSONObject();
        HashMap<String, String> result = new HashMap<>();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (CustomerInfoUtil.getInstance().isMSP()) {
                String custIDStr = (String) requestContext.getProperty("X-Customer");
                if (!(custIDStr.equalsIgnoreCase("All"))) {
                    customerID = Long.parseLong(custIDStr);
                }
            }
            logData.put("CUSTOMER_ID", customerID);
            logData.put("modifySensorID", sensorID);
            // A sensor whose flow is reported as installed is not modified. The client gets status
            // "Extension Edited" with errorCode EAEX002, the service is never called, and finally
            // still logs the entry without REMARKS.
            ExtensionsFactoryImpl extensionObj = new ExtensionsFactoryImpl();
            boolean isSensorFlowInstalled = extensionObj.checkSensorFlowInstalled(sensorID);
            if(isSensorFlowInstalled){
                result.put("status","Extension Edited");
                result.put("errorCode", "EAEX002");
                return result;
            }
            // The path ID marks this as an update of an existing sensor for addOrUpdateSensor.
            result = service.addOrUpdateSensor(sensorDetails, sensorID);
            if (result.containsKey("status") && result.get("status").equalsIgnoreCase(I18N.getMsg("sensor.success"))) {
                logData.put("REMARKS", "Successfully modified sensor : " + sensorID);
            }
        } catch (APIException e) {
            LOGGER.log(Level.SEVERE, "Exception while modifying the sensor");
            // The APIException goes out as thrown; unlike the generic branch, it records no
            // REMARKS.
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while modifying the sensor");
            logData.put("REMARKS", "Failed to modify sensor : " + sensorID);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", e.getMessage());
        } finally {
            SecurityOneLineLogger.log("Sensors", "MODIFY_SENSOR", logData, Level.INFO);
        }
        return result;
    }

    // Delete the sensor by ID
    @DELETE
    @Path(SensorAPIPaths.DELETE_SENSOR)
    @Produces(SensorMimeTypes.DELETE_SENSORS)
    @Consumes(SensorMimeTypes.DELETE_SENSORS)
    @AllRolesMatched(@RolesAllowed({"Sensor_Write", "All_Managed_Computer"}))
    public HashMap deleteSensors(@PathParam("sensorID") Long sensorID, @Context ContainerRequestContext requestContext) throws APIException {
        JSONObject logData = new JSONObject();
        HashMap<String, String> result = new HashMap<>();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            if (CustomerInfoUtil.getInstance().isMSP()) {
                String custIDStr = (String) requestContext.getProperty("X-Customer");
                if (!(custIDStr.equalsIgnoreCase("All"))) {
                    customerID = Long.parseLong(custIDStr);
                }
            }
            logData.put("CUSTOMER_ID", customerID);
            logData.put("deleteSensorID", sensorID);
            // The delete outcome comes from the map's sensorDeleted value, not from an exception.
            result = service.deleteSensor(sensorID);
            // Only the string "true", in any case, counts as a successful delete; any other value
            // returns the map with no success remark.
            if (result.containsKey("sensorDeleted") && result.get("sensorDeleted").equalsIgnoreCase(Boolean.TRUE.toString())) {
                logData.put("REMARKS", "Successfully deleted sensor : " + sensorID);
            }
        } catch (APIException e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the sensor");
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting the sensor");
            logData.put("REMARKS", "Failed to deleted sensor : " + sensorID);
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", e.getMessage());
        } finally {
            SecurityOneLineLogger.log("Sensors", "DELETE_SENSOR", logData, Level.INFO);
        }
        return result;
    }

    // Gets the sensor script templates
    @GET
    @Path(SensorAPIPaths.SENSOR_TEMPLATE)
    @Produces(SensorMimeTypes.SENSOR_TEMPLATE)
    @AllRolesMatched(@RolesAllowed({"Sensor_Write", "All_Managed_Computer"}))
    public HashMap<String, HashMap<String, String>> getScriptTemplates() throws APIException {
        // No customer lookup or audit entry happens here; the templates come straight from the
        // service.
        try {
            return service.getSensorTemplates();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while generating sensor script templates");
            // The client sees the localized sensor.failed.get_sensor_templates message rather than
            // the underlying exception text.
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0002", I18N.getMsg("sensor.failed.get_sensor_templates"));
        }
    }

    /**
     * Returns 200 with the service's status map as the entity. Non-API failures map to a 500 with
     * GENERIC0005 and the ems.rest.api.internal_error key.
     */
    @GET
    @Path(SensorAPIPaths.EXTENSION_STATUS)
    @Produces(SensorMimeTypes.SENSOR_EXTENSION_STATUS)
    @AllRolesMatched(@RolesAllowed({"Sensor_Read", "All_Managed_Computer"}))
    public Response getExtensionStatus(@PathParam("sensorID") Long sensorID) throws APIException {
        try{
            Map responseMap = service.getExtensionStatus(sensorID);
            return Response.status(Response.Status.OK).entity(responseMap).build();
        }catch(APIException e){
            throw e;
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while get the extension status");
            throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
        }
    }

    @PUT
    @Path(SensorAPIPaths.UPDATE_EXTENSION_STATUS)
    @Produces(SensorMimeTypes.SENSOR_EXTENSION_UPDATE)
    @AllRolesMatched(@RolesAllowed({"Sensor_Write", "All_Managed_Computer"}))
    public Response updateExtensionStatus(Map extensionData) throws APIException {
        // sensorID is parsed from the value's toString, so both the number 15 and the string "15"
        // give 15L. extensionEdit must be a JSON boolean to cast to Boolean.
        Long sensorID = Long.parseLong(extensionData.get("sensorID").toString());
        Boolean extensionEdit = (Boolean) extensionData.get("extensionEdit");
        JSONObject logData = new JSONObject();
        // The requested edit flag is logged before anything else, so it appears in the entry even
        // when no update happens.
        logData.put("Extension status updated sensor status",extensionEdit);
         try{
            // The service is called only when extensionEdit is true; false falls through to the
            // bare 400 at the end.
            if (extensionEdit) {
                logData.put("Extension status updated sensor ID",sensorID);
                Map responseMap = service.updateExtensionStatus(sensorID);
                // A status of extensionNotFound returns 400 with the service map as the body,
                // before the response status is added to the log.
                if(responseMap.get("status").equals("extensionNotFound")){
                    return Response.status(Response.Status.BAD_REQUEST).entity(responseMap).build();
                }
                logData.put("Extension status updated response",responseMap.get("status"));
                return Response.status(Response.Status.OK).entity(responseMap).build();
            }
         }catch(APIException e){
             logData.put("Fail to update the status of sensor",sensorID);
             throw e;
         }catch(Exception e){
             logData.put("Fail to update the status of sensor",sensorID);
             LOGGER.log(Level.SEVERE, "Exception while upadte the extension status");
             throw new APIException(Response.Status.INTERNAL_SERVER_ERROR, "GENERIC0005", "ems.rest.api.internal_error");
         }finally {
            // EXTENSION_SENSOR is logged on every path that reaches the try, including the
            // false-flag path that makes no update.
            SecurityOneLineLogger.log("Sensors", "EXTENSION_SENSOR", logData, Level.INFO);
        }
         // This line is reached only when extensionEdit is false, and it returns 400 with no
         // entity.
         return Response.status(Response.Status.BAD_REQUEST).build();
    }

}
