/*
 * Reads date-and-time columns as java.sql.Timestamp and binds java.util.Date values by their
 * milliseconds and text by parsing; anything else, numbers included, goes to setObject with the
 * column type.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Columns holding date and time (TIMESTAMP, and a DATE that keeps the time). Text is read as
 * yyyy-MM-dd with an optional HH:mm:ss[.f].
 */
public class DBTimestampTypeHandler extends AbstractSQLTypeHandler {

    /**
     * This is the length of yyyy-MM-dd; text of this length or shorter is taken as a date without
     * a time.
     */
    private static final int DATE_LENGTH = 10;

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return rs.getTimestamp(columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        if (value instanceof java.util.Date) {
            ps.setTimestamp(paramIndex, new Timestamp(((java.util.Date) value).getTime()));
        } else if (value instanceof String) {
            checkIsString(ps, paramIndex, value, sqlType);
        } else {
            ps.setObject(paramIndex, value, sqlType);
        }
    }

    protected void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception {
        String text = str.trim();
        // Timestamp.valueOf needs a time part, so a bare date gets midnight appended; longer text
        // is passed as it is and must already carry hh:mm:ss.
        ps.setTimestamp(paramIndex, Timestamp.valueOf(text.length() <= DATE_LENGTH ? text + " 00:00:00" : text));
    }
}
