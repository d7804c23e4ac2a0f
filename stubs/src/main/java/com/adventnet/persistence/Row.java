// Stand-in for the host server's persistence API (Row): the column values of one row of a table.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    String getTableName() {
        return tableName;
    }

    Map<String, Object> getValues() {
        return values;
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public String getString(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value.toString();
    }

    public Long getLong(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Integer getInt(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    public Boolean getBoolean(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    /**
     * True when every value set in this row has the same text in the other row.
     */
    boolean sameValuesIn(Row other) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (!String.valueOf(entry.getValue()).equals(String.valueOf(other.get(entry.getKey())))) {
                return false;
            }
        }
        return true;
    }
}
