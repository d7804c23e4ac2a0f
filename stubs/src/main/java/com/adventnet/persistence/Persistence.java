// Stand-in for the host server's persistence service, over an H2 database through JDBC. The URL is
// the system property sensors.db.url; the schema in sensors-schema.sql is created when absent.
// Every value goes into the SQL as a parameter.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class Persistence {
    private static final Persistence PERSISTENCE = new Persistence();

    private Connection connection;
    private final Map<String, List<String>> keyColumnsByTable = new HashMap<>();

    public static Persistence getInstance() {
        return PERSISTENCE;
    }

    public synchronized DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = query.toSql(params);
        DataObject dataObject = new WritableDataObject();
        Set<String> heldRows = new HashSet<>();
        try (PreparedStatement statement = prepare(sql, params, false); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData metaData = result.getMetaData();
            while (result.next()) {
                // A joined result row holds one row of each table; each distinct row is held once.
                Map<String, Row> rows = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String tableName = queryTableName(metaData.getTableName(i), query.getTableNames());
                    rows.computeIfAbsent(tableName, Row::new).set(metaData.getColumnName(i), result.getObject(i));
                }
                for (Row row : rows.values()) {
                    if (heldRows.add(row.getTableName() + row.getValues())) {
                        dataObject.holdRow(row);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(sql, e);
        }
        return dataObject;
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.setCriteria(criteria);
        return get(query);
    }

    /**
     * Writes the rows added to the data object; generated keys are set into their rows.
     */
    public DataObject add(DataObject dataObject) throws DataAccessException {
        return write(dataObject);
    }

    /**
     * Applies the deletes, updates and adds held in the data object, in that order.
     */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        return write(dataObject);
    }

    public synchronized void delete(DeleteQuery deleteQuery) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        execute(deleteQuery.toSql(params), params);
    }

    public synchronized void delete(Row row) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        execute("DELETE FROM " + row.getTableName() + " WHERE " + keyCondition(row, params), params);
    }

    private synchronized DataObject write(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.deletedRows) {
            delete(row);
        }
        for (Row row : dataObject.updatedRows) {
            List<String> keyColumns = keyColumns(row.getTableName());
            List<Object> params = new ArrayList<>();
            StringJoiner assignments = new StringJoiner(", ");
            row.getValues().forEach((column, value) -> {
                if (!keyColumns.contains(column)) {
                    assignments.add(column + " = ?");
                    params.add(value);
                }
            });
            execute("UPDATE " + row.getTableName() + " SET " + assignments + " WHERE " + keyCondition(row, params), params);
        }
        for (Row row : dataObject.addedRows) {
            insert(row);
        }
        dataObject.clearChanges();
        return dataObject;
    }

    private void insert(Row row) throws DataAccessException {
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        row.getValues().keySet().forEach(column -> {
            columns.add(column);
            marks.add("?");
        });
        String sql = "INSERT INTO " + row.getTableName() + " (" + columns + ") VALUES (" + marks + ")";
        try (PreparedStatement statement = prepare(sql, new ArrayList<>(row.getValues().values()), true)) {
            statement.executeUpdate();
            List<String> keyColumns = keyColumns(row.getTableName());
            try (ResultSet generatedKeys = statement.getGeneratedKeys()) {
                if (keyColumns.size() == 1 && row.get(keyColumns.get(0)) == null && generatedKeys.next()) {
                    row.set(keyColumns.get(0), generatedKeys.getObject(1));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(sql, e);
        }
    }

    private String keyCondition(Row row, List<Object> params) throws DataAccessException {
        StringJoiner condition = new StringJoiner(" AND ");
        for (String keyColumn : keyColumns(row.getTableName())) {
            condition.add(keyColumn + " = ?");
            params.add(row.get(keyColumn));
        }
        return condition.toString();
    }

    private List<String> keyColumns(String tableName) throws DataAccessException {
        List<String> keyColumns = keyColumnsByTable.get(tableName);
        if (keyColumns == null) {
            keyColumns = new ArrayList<>();
            try (ResultSet keys = connection().getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase())) {
                while (keys.next()) {
                    keyColumns.add(keys.getString("COLUMN_NAME"));
                }
            } catch (SQLException e) {
                throw new DataAccessException(tableName, e);
            }
            keyColumnsByTable.put(tableName, keyColumns);
        }
        return keyColumns;
    }

    private static String queryTableName(String resultTableName, List<String> queryTableNames) {
        return queryTableNames.stream().filter(resultTableName::equalsIgnoreCase).findFirst().orElse(resultTableName);
    }

    private void execute(String sql, List<Object> params) throws DataAccessException {
        try (PreparedStatement statement = prepare(sql, params, false)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(sql, e);
        }
    }

    private PreparedStatement prepare(String sql, List<Object> params, boolean returnKeys) throws SQLException, DataAccessException {
        PreparedStatement statement = connection().prepareStatement(sql, returnKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    private Connection connection() throws DataAccessException {
        try {
            if (connection == null) {
                connection = DriverManager.getConnection(System.getProperty("sensors.db.url", "jdbc:h2:./data/sensors"));
                try (Statement statement = connection.createStatement()) {
                    statement.execute("RUNSCRIPT FROM 'classpath:/sensors-schema.sql'");
                }
            }
            return connection;
        } catch (SQLException e) {
            throw new DataAccessException("Cannot open the sensors database", e);
        }
    }
}
