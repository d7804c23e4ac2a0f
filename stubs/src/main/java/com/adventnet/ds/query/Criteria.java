// Stand-in for the host server's query API (Criteria): a condition on columns, turned into SQL with
// its values as parameters, or checked against rows already held in a DataObject.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.List;

public class Criteria {
    private static final int NOT_EQUAL = 1;

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private Criteria left;
    private Criteria right;
    private String operator;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this(column, value, comparator);
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria criteria) {
        return new Criteria(this, "AND", criteria);
    }

    public Criteria or(Criteria criteria) {
        return new Criteria(this, "OR", criteria);
    }

    /**
     * The table of the first column the condition names.
     */
    public String getTableName() {
        return left != null ? left.getTableName() : column.getTableName();
    }

    /**
     * Writes the condition as SQL and appends its values, in order, to params.
     */
    public String toSql(List<Object> params) {
        if (left != null) {
            return "(" + left.toSql(params) + " " + operator + " " + right.toSql(params) + ")";
        }
        params.add(value);
        String sqlOperator = comparator == NOT_EQUAL ? " <> " : " = ";
        if (!caseSensitive && value instanceof String) {
            return "UPPER(" + column.toSql() + ")" + sqlOperator + "UPPER(?)";
        }
        return column.toSql() + sqlOperator + "?";
    }

    /**
     * Checks the condition against a row, comparing values by their text.
     */
    public boolean matches(Row row) {
        if (left != null) {
            return operator.equals("AND") ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        String rowValue = String.valueOf(row.get(column.getColumnName()));
        String wanted = String.valueOf(value);
        boolean equal = caseSensitive ? rowValue.equals(wanted) : rowValue.equalsIgnoreCase(wanted);
        return comparator == NOT_EQUAL ? !equal : equal;
    }
}
