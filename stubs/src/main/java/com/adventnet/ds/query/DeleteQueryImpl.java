// Stand-in for the host server's query API (DeleteQueryImpl): builds the SQL of a delete.
package com.adventnet.ds.query;

import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {
    private final String tableName;
    private Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public String toSql(List<Object> params) {
        return "DELETE FROM " + tableName + (criteria == null ? "" : " WHERE " + criteria.toSql(params));
    }
}
