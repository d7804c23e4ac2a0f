// Stand-in for the host server's query API (SelectQueryImpl): builds the SQL of a select.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public List<String> getTableNames() {
        List<String> tableNames = new ArrayList<>();
        tableNames.add(table.getTableName());
        for (Join join : joins) {
            tableNames.add(join.getReferenceTable());
        }
        return tableNames;
    }

    @Override
    public String toSql(List<Object> params) {
        StringJoiner selected = new StringJoiner(", ");
        for (Column column : columns) {
            selected.add(column.toSql());
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(columns.isEmpty() ? "*" : selected.toString());
        sql.append(" FROM ").append(table.getTableName());
        for (Join join : joins) {
            sql.append(join.toSql());
        }
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSql(params));
        }
        return sql.toString();
    }
}
