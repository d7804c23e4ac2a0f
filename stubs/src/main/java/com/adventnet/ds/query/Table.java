// Stand-in for the host server's query API (Table): names a database table.
package com.adventnet.ds.query;

public class Table {
    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    String getTableName() {
        return tableName;
    }
}
