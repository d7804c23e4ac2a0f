// Stand-in for the host server's query API (Join): joins a reference table on pairs of columns.
// Every caller passes join type 2, an inner join.
package com.adventnet.ds.query;

public class Join {
    private final String baseTable;
    private final String referenceTable;
    private final String[] baseColumns;
    private final String[] referenceColumns;

    public Join(String baseTable, String referenceTable, String[] baseColumns, String[] referenceColumns, int joinType) {
        this.baseTable = baseTable;
        this.referenceTable = referenceTable;
        this.baseColumns = baseColumns;
        this.referenceColumns = referenceColumns;
    }

    String getReferenceTable() {
        return referenceTable;
    }

    String toSql() {
        StringBuilder sql = new StringBuilder(" INNER JOIN ");
        sql.append(referenceTable).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            sql.append(i > 0 ? " AND " : "").append(baseTable).append('.').append(baseColumns[i])
                    .append(" = ").append(referenceTable).append('.').append(referenceColumns[i]);
        }
        return sql.toString();
    }
}
