/*
 * Reads floating point columns as Double and binds text and numbers through checkIsString, and
 * other values through setObject with the column type.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Floating point columns, read as Double whatever the driver returns.
 */
public class DoubleTypeHandler extends AbstractSQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        double value = rs.getDouble(columnIndex);
        // getDouble gives 0 for SQL NULL, so wasNull is what tells a stored 0 from NULL.
        return rs.wasNull() ? null : new Double(value);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof String || value instanceof Number) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        // The text is trimmed and parsed with Double.parseDouble, so " 1e3 " binds as 1000.0.
        ps.setDouble(paramIndex, Double.parseDouble(str.trim()));
    }
}
