// Stand-in for the host server's DBUtil: reads one value from the sensors database.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;

public class DBUtil {
    /**
     * The value of targetColumn in the first row whose column equals value; null when none does.
     */
    public static Object getValueFromDB(String tableName, String column, Object value, String targetColumn) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(tableName, column), value, QueryConstants.EQUAL);
        Row row = SyMUtil.getPersistence().get(tableName, criteria).getFirstRow(tableName);
        return row == null ? null : row.get(targetColumn);
    }
}
