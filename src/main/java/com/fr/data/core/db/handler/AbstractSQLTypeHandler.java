/*
 * Binds a String or Number value to a PreparedStatement parameter by turning it into text and
 * passing that text to the subclass's parseString. Reading goes through dealNull4BasicType, which
 * returns getObject as is. If parsing fails, the parameter is set to null, and a
 * ColumnMismatchException is thrown unless the value was the empty string.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A simple JDBC type and Java object converter.
 */
public abstract class AbstractSQLTypeHandler implements SQLTypeHandler {

    /**
     * Checks is String.
     *
     * ps.value指定为String型，且columnType_index的类型为Number
     * 需要区分value是从参数直接占位符取值还是从sql语句中指定的'213'
     * 
     * @param ps          ps
     * @param paramIndex  index
     * @param val         value
     * @param sqlType sql type
     *
     * @throws SQLException exception
     */
    public void checkIsString(PreparedStatement ps, int paramIndex, Object val, int sqlType) throws SQLException {
        // Values of any other type are ignored here, and the parameter is left as it was.
        if(val instanceof String || val instanceof Number) {
            if(val instanceof Number) {
                // BigDecimal和不含科学计数法的number直接toString，其他number用convertNumberStringToString
                if(val instanceof BigDecimal || (val.toString().indexOf("E")) == -1) {
                    val = val.toString();
                } else {
                    val = StableUtils.convertNumberStringToString((Number) val, true);
                }
            }
            try {
                parseString(ps, paramIndex, (String) val);
            } catch (Exception e) {
                // The null is set before deciding whether to throw, so an empty string binds as
                // SQL null without an error.
                ps.setNull(paramIndex, sqlType);
                if(!ComparatorUtils.equals("", val)) {
                    throw new ColumnMismatchException(e);
                }
            }
        }
    }

    protected abstract void parseString(PreparedStatement ps, int paramIndex, String str) throws Exception;

    public Object dealNull4BasicType(ResultSet rs, int columnIndex) throws SQLException {
    	return rs.getObject(columnIndex);
    }
    
	public Object getIntegerValue(ResultSet rs, int columnindex) throws SQLException {
	    return dealNull4BasicType(rs, columnindex);
	}


}
