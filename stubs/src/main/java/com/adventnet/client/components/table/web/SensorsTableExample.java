// Example of the host web console's table view (not the console itself): reads the stored sensors
// with their extension status and renders the header and each cell of the sensors table through
// SensorsTransformer, printing each row's VALUE and PAYLOAD. Argument: [isExport, true or false]
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.sensors.webclient.transformer.SensorsTransformer;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SensorsTableExample {
    private static final List<String> COLUMNS = List.of("EASensors.NAME", "EASensors.CREATED_BY", "EASensors.MODIFIED_BY", "EASensorExtensionsRel.STATUS", "Action");

    public static void main(String[] args) throws Exception {
        String isExport = args.length > 0 ? args[0] : "false";
        // The proxy request answers only getParameter("isExport"), with the first argument or
        // "false". Every other call returns null, which a servlet container's request does not do.
        // A call whose return type is primitive, such as getContentLength or even hashCode, fails
        // with a NullPointerException.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SensorsTableExample.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, methodArgs) ->
                        method.getName().equals("getParameter") && "isExport".equals(methodArgs[0]) ? isExport : null);
        ViewContext viewContext = new ViewContext(request);
        DefaultTransformer transformer = new SensorsTransformer();
        DataObject sensorsDO = SyMUtil.getPersistence().get(new SelectQueryImpl(Table.getTable("EASensors")));
        DataObject extensionsDO = SyMUtil.getPersistence().get(new SelectQueryImpl(Table.getTable("EASensorExtensionsRel")));
        StringBuilder header = new StringBuilder();
        for (String column : COLUMNS) {
            TransformerContext headerCell = new TransformerContext(column, Map.of(), viewContext);
            if (transformer.checkIfColumnRendererable(headerCell)) {
                transformer.renderHeader(headerCell);
                header.append(headerCell.getRenderedAttributes().get("VALUE")).append(" | ");
            }
        }
        System.out.println(header);
        Iterator<Row> sensorRows = sensorsDO.getRows("EASensors");
        while (sensorRows.hasNext()) {
            Row sensorRow = sensorRows.next();
            Row extensionRow = extensionsDO.getRow("EASensorExtensionsRel",
                    new Criteria(Column.getColumn("EASensorExtensionsRel", "SENSOR_ID"), sensorRow.get("SENSOR_ID"), QueryConstants.EQUAL));
            Map<String, Object> rowValues = new HashMap<>();
            rowValues.put("EASensors.SENSOR_ID", sensorRow.get("SENSOR_ID"));
            rowValues.put("EASensors.NAME", sensorRow.get("SENSOR_NAME"));
            rowValues.put("EASensors.CREATED_BY", sensorRow.get("CREATED_BY"));
            rowValues.put("EASensors.MODIFIED_BY", sensorRow.get("MODIFIED_BY"));
            rowValues.put("EASensorExtensionsRel.STATUS", extensionRow == null ? null : extensionRow.get("STATUS"));
            StringBuilder line = new StringBuilder();
            for (String column : COLUMNS) {
                TransformerContext cell = new TransformerContext(column, rowValues, viewContext);
                if (transformer.checkIfColumnRendererable(cell)) {
                    transformer.renderCell(cell);
                    Map<String, Object> rendered = cell.getRenderedAttributes();
                    line.append(column).append('=').append(rendered.get("VALUE"))
                            .append(rendered.containsKey("PAYLOAD") ? " " + rendered.get("PAYLOAD") : "").append(" | ");
                }
            }
            System.out.println(line);
        }
    }
}
