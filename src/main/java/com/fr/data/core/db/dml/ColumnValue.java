package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A column of a statement with its SQL type, its comparison (in a WHERE) and the value bound to its
 * parameter.
 */
class ColumnValue implements Serializable {

    final String name;
    final int type;
    /**
     * Insert and InsertOrUpdate always give Where.EQUAL.
     */
    final int operator;
    final Object value;

    ColumnValue(String name, int type, int operator, Object value) {
        this.name = name;
        this.type = type;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Binds the value through the dialect's type handler to parameter index.
     */
    void bind(PreparedStatement ps, int index, Connection conn, Dialect dialect, Table table) throws SQLException {
        // The column name is passed for both name arguments. The operator plays no part in
        // binding.
        DBUtils.applyColumnTypeValue(dialect, conn, table, name, name, ps, index, type, value);
    }
}
