/*
 * Lets SQL Server 2012 page results with OFFSET ... FETCH, which that server accepts only after an
 * ORDER BY. It also supplies a shared type-handler factory.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.stable.StringUtils;

public class MSSQL2012Dialect extends MSSQL2008Dialect{
	private static final int OFFSET_STRING_LENGTH = 40;
	private static final String ORDER_BY = "ORDER BY";
	
	@Override
	public boolean supportsLimitOffset(String sql){
		String upperSql = StringUtils.isNotBlank(sql) ? sql.toUpperCase() : StringUtils.EMPTY;
		// Matches the exact upper-cased text "ORDER BY", with a single space, anywhere in the
		// statement.
		return StringUtils.isNotBlank(sql) && upperSql.contains(ORDER_BY);
	}
	
	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// An offset of 20 and a limit of 10 append " offset 20 rows fetch next 10 rows only".
		return new StringBuffer(sql.length() + OFFSET_STRING_LENGTH)
        .append(sql).append(" offset " + offset + " rows fetch next " + limit + " rows only").toString();
	}
	
	public static DialectSQLTypeHandlerFactory MSSQL2012DialectSQLTypeHandlerFactory = new DialectSQLTypeHandlerFactory();
    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory(){
   	 return MSSQL2012DialectSQLTypeHandlerFactory;
    }
}
