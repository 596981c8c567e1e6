package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Converts between Java values and one kind of SQL column when reading result sets and binding
 * statement parameters.
 */
public interface SQLTypeHandler {

    /**
     * @param columnIndex 1-based
     * @param columnType the java.sql.Types code of the column
     */
    Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException;

    /**
     * Binds value, converted for a column of sqlType, to the 1-based parameter.
     */
    void setValue(PreparedStatement ps, int paramIndex, Object value, int sqlType) throws SQLException;
}
