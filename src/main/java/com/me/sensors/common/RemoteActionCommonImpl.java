/*
 * Reports whether a script id appears in the remote action usage mapping table, through one lazily
 * created shared instance. The query selects every column of RemoteActionUsageMapping rows whose
 * SENSOR_ID equals the given id. A data access failure is logged and then treated like an empty
 * result, so callers get false rather than an exception.
 */
package com.me.sensors.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.eafw.factory.sensors.SensorsAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteActionCommonImpl implements SensorsAPI {
    private static final Logger LOGGER = Logger.getLogger(RemoteActionCommonImpl.class.getName());

    private static RemoteActionCommonImpl remoteActionCommon = null;

    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static RemoteActionCommonImpl getInstance() {
        if (remoteActionCommon == null) {
            remoteActionCommon = new RemoteActionCommonImpl();
        }
        return remoteActionCommon;
    }

    public Boolean checkScriptUsageInEA(Long scriptId) {
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RemoteActionUsageMapping"));
            selectQuery.addSelectColumn(new Column("RemoteActionUsageMapping", "*"));
            // The script id is compared against the SENSOR_ID column, which is the table that
            // RemoteActionImpl fills through SensorsDAOUtil.mapSensorForModule.
            Criteria criteria = new Criteria(Column.getColumn("RemoteActionUsageMapping", "SENSOR_ID"), scriptId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching remote action mapping information", e);
        }
        // This is true only when the query ran and returned at least one row; a failed query
        // leaves dataObject null, which gives false.
        return dataObject != null && !dataObject.isEmpty();
    }
}
