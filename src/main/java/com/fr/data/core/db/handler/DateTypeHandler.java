/*
 * Serves both DATE and TIME columns with one class whose type field picks the JDBC getter, setter
 * and parser; any type other than Types.TIME is handled as DATE. Dates are bound from their
 * milliseconds, text is parsed, and other values go to setObject with the column type.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

/**
 * DATE or TIME columns. Text is read as yyyy-MM-dd or HH:mm:ss.
 */
public class DateTypeHandler extends AbstractSQLTypeHandler {

    private int type;

    /**
     * @param type Types.DATE or Types.TIME
     */
    public DateTypeHandler(int type) {
        this.type = type;
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return type == Types.TIME ? rs.getTime(columnIndex) : rs.getDate(columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof java.util.Date) {
            long time = ((java.util.Date) value).getTime();
            if (type == Types.TIME) {
                ps.setTime(paramIndex, new Time(time));
            } else {
                ps.setDate(paramIndex, new java.sql.Date(time));
            }
        } else if (value instanceof String) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        String text = str.trim();
        if (type == Types.TIME) {
            // Time.valueOf takes only hh:mm:ss, so text with a fraction or a date part throws
            // IllegalArgumentException.
            ps.setTime(paramIndex, Time.valueOf(text));
        } else {
            // Text longer than yyyy-MM-dd, such as yyyy-MM-dd HH:mm:ss, is cut to its first 10
            // characters so Date.valueOf accepts it.
            ps.setDate(paramIndex, java.sql.Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text));
        }
    }
}
