// Stand-in for the host server's query API (DeleteQuery): deletes the rows of a table that match a
// criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery {
    void setCriteria(Criteria criteria);

    /**
     * The delete as SQL; the criteria's values are appended to params.
     */
    String toSql(List<Object> params);
}
