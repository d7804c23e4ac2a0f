/*
 * Customizes how cells of a sensors table are rendered: after the default rendering, it overwrites
 * the displayed VALUE, and for some columns adds a PAYLOAD JSON, based on the column's property
 * name. Sensor names become links keyed by sensor ID, and creator or modifier IDs become user
 * names. The Action column carries the sensor ID and which modules depend on the sensor, and the
 * extension status becomes a manual or extension creation label. Export requests hide the Action
 * column.
 */
package com.me.sensors.webclient.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.sensors.util.SensorsUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SensorsTransformer extends DefaultTransformer
{
   private static final Logger LOGGER = Logger.getLogger(SensorsTransformer.class.getName());
   @Override
    public void renderHeader(TransformerContext tableContext){
        super.renderHeader(tableContext);
    }

   @Override
    public void renderCell(TransformerContext tableContext){
        try{
            // The default rendering runs first, so the rendered attributes exist before the
            // branches below overwrite VALUE or add PAYLOAD.
            super.renderCell(tableContext);
            HashMap<String,Object> columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnAlias = tableContext.getPropertyName();
            if (columnAlias.equalsIgnoreCase("EASensors.NAME")){
                String sensorName = (String) data;
                Long sensorID = (Long) tableContext.getAssociatedPropertyValue("EASensors.SENSOR_ID");
                // The name stays the visible text while the sensor ID goes into the link, e.g. ID
                // 42 gives {"link":{"urlParams":"42"}}.
                JSONObject link = new JSONObject();
                String urlParams = sensorID.toString();
                link.put("urlParams", urlParams);
                JSONObject payload = new JSONObject();
                payload.put("link", link);
                columnProperties.put("PAYLOAD", payload);
                columnProperties.put("VALUE", sensorName);
            }
            else if(columnAlias.equals("EASensors.CREATED_BY") || columnAlias.equals("EASensors.MODIFIED_BY"))
            {
                Long loginID = (Long)data;
                // A null login ID shows "--" without a user lookup.
                String userName = "--";
                if( loginID != null){
                    userName = DMUserHandler.getUserName(loginID);
                }
                columnProperties.put("VALUE", userName);
            }
            else if(columnAlias.equals("Action")){
                Long sensorID = (Long) tableContext.getAssociatedPropertyValue("EASensors.SENSOR_ID");
                Boolean usedInOtherModules = SensorsUtil.checkDependentModulesUsage(sensorID);
                JSONObject link = new JSONObject();
                // The link always gets sensorID; only a sensor used elsewhere also gets the
                // usedInOtherModules flag and a message listing those modules.
                if(usedInOtherModules){
                    link.put("usedInOtherModules", usedInOtherModules);
                    Set<String> moduleSet = new SensorsUtil().getModuleSet(sensorID);
                    // Strips the brackets from the set's text form, e.g. "[A, B]" becomes "A, B".
                    String message = moduleSet.toString().substring(1,moduleSet.toString().length() - 1);
                    link.put("message", message);
                }
                link.put("sensorID", sensorID.toString());
                JSONObject payload = new JSONObject();
                payload.put("link", link);
                columnProperties.put("PAYLOAD", payload);
                columnProperties.put("VALUE", sensorID.toString());

            }
            else if(columnAlias.equals("EASensorExtensionsRel.STATUS")){
                // Any non-null status value, whatever it holds, gives the extension label; only a
                // null value counts as manually created.
                if(data == null){
                    columnProperties.put("VALUE",I18N.getMsg("sensor.creation.manual"));
                }
                else {
                    columnProperties.put("VALUE",I18N.getMsg("sensor.creation.extension"));
                }
            }
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception while rendering cell value in SensorsTransformer: {0}",new Object[]{e});
            HashMap<String,Object> columnProperties = tableContext.getRenderedAttributes();
            // Any failure in the branches above leaves "--" as the cell text, though a PAYLOAD put
            // before the failure stays in the attributes.
            columnProperties.put("VALUE", "--");
        }
    }

   /*
    * To avoid the rendering of columns set the return to false in overridden checkIfColumnRendererable method
   */
    @Override
   protected boolean checkIfColumnRendererable(TransformerContext tableContext)
           throws Exception
   {
       ViewContext viewCtx = tableContext.getViewContext();
       HttpServletRequest request = viewCtx.getRequest();
       String columnAlias = tableContext.getPropertyName();
       String isExport = request.getParameter("isExport");
       // Only when the isExport parameter equals "true", ignoring case, is the Action column
       // dropped; every other column falls through to the default check.
       if((isExport!=null)&&(isExport.equalsIgnoreCase("true"))&&(columnAlias.equalsIgnoreCase("Action"))){
           return false;
       }
       return super.checkIfColumnRendererable(tableContext);
   }
}
