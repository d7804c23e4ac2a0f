// Stand-in for the host server's persistence API (DataAccess): static access to the same database
// as SyMUtil.getPersistence().
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;

public class DataAccess {
    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return Persistence.getInstance().add(dataObject);
    }

    public static DataObject update(DataObject dataObject) throws DataAccessException {
        return Persistence.getInstance().update(dataObject);
    }

    /**
     * Deletes the rows of the criteria's table that match it.
     */
    public static void delete(Criteria criteria) throws DataAccessException {
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(criteria.getTableName());
        deleteQuery.setCriteria(criteria);
        Persistence.getInstance().delete(deleteQuery);
    }
}
