/*
 * Reads integer columns through the base class's getIntegerValue and binds Booleans as 1 or 0,
 * text and numbers through checkIsString, and anything else through setObject with the column
 * type.
 */
package com.fr.data.core.db.handler;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Integer columns (TINYINT to BIGINT). Text and numbers are parsed, fractions cut off.
 */
public class IntegerTypeHandler extends AbstractSQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return getIntegerValue(rs, columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof Boolean) {
            ps.setInt(paramIndex, ((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof String || value instanceof Number) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        // BigDecimal accepts decimals, and longValue drops the fraction toward zero, so "12.9"
        // gives 12 and "-3.7" gives -3.
        long value = new BigDecimal(str.trim()).longValue();
        // Values in int range bind with setInt; "3000000000" is above 2147483647, so it binds with
        // setLong.
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            ps.setInt(paramIndex, (int) value);
        } else {
            ps.setLong(paramIndex, value);
        }
    }
}
