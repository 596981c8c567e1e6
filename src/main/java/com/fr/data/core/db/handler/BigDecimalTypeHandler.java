/*
 * Reads NUMERIC and DECIMAL columns through the base class's dealNull4BasicType and binds values,
 * sending text and numbers through checkIsString and anything else to setObject with the column's
 * SQL type.
 */
package com.fr.data.core.db.handler;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * NUMERIC and DECIMAL columns, bound without loss of precision.
 */
public class BigDecimalTypeHandler extends AbstractSQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof String || value instanceof Number) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        // The text is trimmed first, so " 12.50 " binds as 12.50 with its scale of 2 kept; text
        // that is not a number makes the BigDecimal constructor throw NumberFormatException.
        ps.setBigDecimal(paramIndex, new BigDecimal(str.trim()));
    }
}
