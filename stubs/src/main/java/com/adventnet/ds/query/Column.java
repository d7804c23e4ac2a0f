// Stand-in for the host server's query API (Column): a column of a table, or "*" for all of them.
package com.adventnet.ds.query;

public class Column {
    private final String tableName;
    private final String columnName;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public static Column getColumn(String tableName, String columnName) {
        return new Column(tableName, columnName);
    }

    String getColumnName() {
        return columnName;
    }

    String getTableName() {
        return tableName;
    }

    /**
     * The column as SQL, qualified by its table when it has one.
     */
    String toSql() {
        return tableName == null ? columnName : tableName + "." + columnName;
    }
}
