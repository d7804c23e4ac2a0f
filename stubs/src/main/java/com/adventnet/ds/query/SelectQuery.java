// Stand-in for the host server's query API (SelectQuery): a select over a table and its joins.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    /**
     * The tables the query reads: the base table first, then each joined one.
     */
    List<String> getTableNames();

    /**
     * The query as SQL; the criteria's values are appended to params.
     */
    String toSql(List<Object> params);
}
