// Stand-in for the host server's persistence API (DataObject): rows held in memory, read from the
// database or to be written to it, with the inserts, updates and deletes that Persistence applies.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObject {
    private final List<Row> rows = new ArrayList<>();
    final List<Row> deletedRows = new ArrayList<>();
    final List<Row> updatedRows = new ArrayList<>();
    final List<Row> addedRows = new ArrayList<>();

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean containsTable(String tableName) {
        return rowsOf(tableName).hasNext();
    }

    public Row getFirstRow(String tableName) throws DataAccessException {
        Iterator<Row> tableRows = rowsOf(tableName);
        return tableRows.hasNext() ? tableRows.next() : null;
    }

    public Iterator<Row> getRows(String tableName) throws DataAccessException {
        return rowsOf(tableName);
    }

    public Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> matching = new ArrayList<>();
        rowsOf(tableName).forEachRemaining(row -> {
            if (criteria.matches(row)) {
                matching.add(row);
            }
        });
        return matching.iterator();
    }

    public Row getRow(String tableName, Criteria criteria) throws DataAccessException {
        Iterator<Row> matching = getRows(tableName, criteria);
        return matching.hasNext() ? matching.next() : null;
    }

    public void addRow(Row row) {
        rows.add(row);
        addedRows.add(row);
    }

    /**
     * Rows read from the database are held without being written again.
     */
    void holdRow(Row row) {
        rows.add(row);
    }

    public void updateRow(Row row) {
        if (!addedRows.contains(row) && !updatedRows.contains(row)) {
            updatedRows.add(row);
        }
    }

    /**
     * The changes that turn the rows held here into the rows of newDO: held rows that newDO lacks
     * are deleted and its rows that are not held are added, so a changed row is replaced.
     */
    public DataObject diff(DataObject newDO) {
        DataObject diffDO = new WritableDataObject();
        for (Row oldRow : rows) {
            if (newDO.rows.stream().noneMatch(newRow -> sameRow(newRow, oldRow))) {
                diffDO.deletedRows.add(oldRow);
            }
        }
        for (Row newRow : newDO.rows) {
            if (rows.stream().noneMatch(oldRow -> sameRow(newRow, oldRow))) {
                diffDO.addRow(newRow);
            }
        }
        return diffDO;
    }

    private static boolean sameRow(Row newRow, Row oldRow) {
        return newRow.getTableName().equalsIgnoreCase(oldRow.getTableName()) && newRow.sameValuesIn(oldRow);
    }

    private Iterator<Row> rowsOf(String tableName) {
        return rows.stream().filter(row -> row.getTableName().equalsIgnoreCase(tableName)).iterator();
    }

    void clearChanges() {
        deletedRows.clear();
        updatedRows.clear();
        addedRows.clear();
    }
}
