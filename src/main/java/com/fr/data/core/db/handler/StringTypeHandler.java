/*
 * Reads every character column, CLOBs included, with getString and binds any value with setString,
 * using the text GeneralUtils.objectToString gives for it; the SQL type is not consulted.
 */
package com.fr.data.core.db.handler;

import com.fr.general.GeneralUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Character columns: any value is bound as its text.
 */
public class StringTypeHandler implements SQLTypeHandler {

    public Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
        return rs.getString(columnIndex);
    }

    public void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException {
        ps.setString(paramIndex, GeneralUtils.objectToString(value));
    }
}
