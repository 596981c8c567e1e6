/*
 * Reads BIT and BOOLEAN columns via dealNull4BasicType and binds values: a Boolean directly, text
 * and numbers through checkIsString, and anything else through setObject with the column type.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * BIT and BOOLEAN columns. Numbers are true when not 0; text is true for "true" or a number not 0.
 */
public class BooleanTypeHandler extends AbstractSQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof Boolean) {
            ps.setBoolean(paramIndex, ((Boolean) value).booleanValue());
        } else if (value instanceof String || value instanceof Number) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        String text = str.trim();
        // Case is ignored, and "false" short-circuits before parseDouble is reached; any other
        // text must be a number, so "2" gives true, "0.0" gives false, and "yes" throws
        // NumberFormatException.
        boolean value = "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && Double.parseDouble(text) != 0);
        ps.setBoolean(paramIndex, value);
    }
}
