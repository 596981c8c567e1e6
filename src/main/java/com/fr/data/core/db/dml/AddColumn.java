/*
 * Builds the ALTER TABLE ADD statement for one column. It binds no parameters, so
 * createPreparedStatement is overridden to prepare the text directly. That override also hands the
 * connection to the column definition.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ALTER TABLE table ADD column.
 */
public class AddColumn extends AbstractDML {

    private Column column;

    public AddColumn(Table table, Column column, Dialect dialect) {
        super(table, null, dialect);
        this.column = column;
    }

    public String toStatementSQLString(Dialect dialect) {
        // With no connection at hand, the column definition is built with a null connection.
        return toSQL(dialect, null);
    }

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        return conn.prepareStatement(toSQL(getDialect(conn), conn));
    }

    private String toSQL(Dialect d, Connection conn) {
        String tableName = table.toStatementSQLString(d);
        return "ALTER TABLE " + tableName + " ADD " + column.toSQL(d, conn, tableName);
    }
}
