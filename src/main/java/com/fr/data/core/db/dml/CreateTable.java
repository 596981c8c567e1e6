/*
 * Collects columns and unique keys in the order they are added, then writes them into one CREATE
 * TABLE text. Primary-key columns become a single PRIMARY KEY clause, and unique keys appear only
 * when the dialect supports them.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.UniqueKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE with its columns, the primary key of the key columns and the unique keys.
 */
public class CreateTable extends AbstractDML {

    private List<Column> columnList = new ArrayList<Column>();
    private List<UniqueKey> uniqueKeyList = new ArrayList<UniqueKey>();

    public CreateTable(Table table, Dialect dialect) {
        super(table, null, dialect);
    }

    public void addColumn(Column column) {
        columnList.add(column);
    }

    public void addUniqueKey(UniqueKey key) {
        uniqueKeyList.add(key);
    }

    public String toStatementSQLString(Dialect dialect) {
        // This builds the text with a null connection, while createPreparedStatement passes the
        // real one.
        return toSQL(dialect, null);
    }

    /**
     * The connection is passed on to the dialect, which may create a sequence for a
     * self-increasing column.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        return conn.prepareStatement(toSQL(getDialect(conn), conn));
    }

    private String toSQL(Dialect d, Connection conn) {
        String tableName = table.toStatementSQLString(d);
        List<String> parts = new ArrayList<String>();
        // The quoted names of the key columns, gathered in column order for a single composite
        // key.
        List<String> keys = new ArrayList<String>();
        for (Column column : columnList) {
            parts.add(column.toSQL(d, conn, tableName));
            if (column.isPrimaryKey()) {
                keys.add(d.column2SQL(column.getName()));
            }
        }
        // The clause is left out when no column is a primary key, since "PRIMARY KEY ()" is not
        // valid SQL.
        if (!keys.isEmpty()) {
            parts.add("PRIMARY KEY (" + join(keys) + ")");
        }
        // When the dialect does not support unique constraints, every unique key is dropped from
        // the statement.
        if (d.supportsUniqueConstraintInCreateAlterTable()) {
            for (UniqueKey key : uniqueKeyList) {
                List<String> names = new ArrayList<String>();
                for (Column column : key.getColumns()) {
                    names.add(d.column2SQL(column.getName()));
                }
                parts.add("UNIQUE (" + join(names) + ")");
            }
        }
        // For example, an id key column and a name column give "CREATE TABLE t (id ..., name ...,
        // PRIMARY KEY (id))", with quoting done by the dialect.
        return "CREATE TABLE " + tableName + " (" + join(parts) + ")";
    }
}
