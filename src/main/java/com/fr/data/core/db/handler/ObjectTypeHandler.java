/*
 * Passes values between JDBC and callers unchanged: getObject for reading and setObject without a
 * type for binding, so columnType and sqlType are never consulted.
 */
package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and binds values as the driver's own objects.
 */
public class ObjectTypeHandler implements SQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return rs.getObject(columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        ps.setObject(paramIndex, value);
    }
}
