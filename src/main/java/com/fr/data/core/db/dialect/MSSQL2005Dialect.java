/*
 * Specializes the 2000 dialect for SQL Server 2005. Large text and binary types map to
 * nvarchar(MAX) and varbinary, and BOOLEAN gets bit. Comments come from sys.extended_properties,
 * and schemas are listed from sys.schemas. BIGINT has no case here, so it goes to the TypeUtils
 * fallback rather than to numeric.
 */
package com.fr.data.core.db.dialect;

import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class MSSQL2005Dialect extends MSSQL2000Dialect{
	
	@Override
    public String columnType2SQL(int columnType, String precision) {
        switch (columnType) {   
        case Types.INTEGER:
        	return "int";
        case Types.REAL:
        	return "float";
        case Types.DOUBLE:
        	return "float";
        case Types.VARCHAR:
        	return "varchar(" + precision + ")";
        case Types.VARBINARY:
        	return "varbinary(" + precision + ")";
        case Types.BLOB:
        	return "image";
        case Types.TINYINT:
        	return "smallint";
        case Types.CHAR:
        	return "char(" + precision + ")";
        case Types.TIMESTAMP:
        	return "datetime";
        case Types.BIT:
        	return "varchar(1)";
        case Types.BOOLEAN:
        	return "bit";
        case Types.CLOB:
        	return "varchar";
        case Types.DATE:
        	return "datetime";
        case Types.BINARY:
        	return "binary(" + precision + ")";
        case Types.NUMERIC:
        	return "numeric(" + precision + ")";
        case Types.DECIMAL:
        	return "decimal(" + precision + ")";
        case Types.TIME:
        	return "datetime";
        case Types.LONGVARBINARY:
			return "varbinary";
        case Types.LONGVARCHAR:
			return "nvarchar(MAX)";
        default:
        	return TypeUtils.getTypeName(columnType);
        }
    }
	
	@Override
    protected String getTableCommentExpression(Connection connection, String tableName, String schemaPattern) {
		// minor_id 0 selects the table-level property, and the left join keeps a row with a null
		// comment when the table has none.
		return "select CAST(f.value AS nvarchar) table_comment from (select name,id from " + schemaPattern + ".sysobjects s where s.xtype='U' and s.name="
				+ '\'' + escapeLiteral(tableName) + '\'' + ") O Left join sys.extended_properties F on O.id=F.major_id and F.minor_id= 0";
    }
	
	@Override
    protected String getFieldsInforExpression(String databaseName, String tableName, String schemaPattern) {
		// schemaPattern and databaseName are not used; object_id resolves the escaped table name
		// alone. Each column's comment comes from a correlated subquery on matching major_id and
		// minor_id.
		return "select sys.columns.name as column_name, CAST((select value from sys.extended_properties where sys.extended_properties.major_id = " +
				"sys.columns.object_id and sys.extended_properties.minor_id = sys.columns.column_id) AS nvarchar) as column_comment from sys.columns " +
				"where sys.columns.object_id = object_id('" + escapeLiteral(tableName) + " ')";
    }

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil; null passes through and concatenates
	 * as "null".
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public String[] getSchemas(Connection connection) throws Exception {
        DatabaseMetaData metaData = connection.getMetaData();
        List<String> schemaList = new ArrayList<String>();
        // sys.schemas is queried only when the driver reports a non-blank schema term; otherwise
        // an empty array is returned. Each schema name is trimmed.
        if (StringUtils.isNotBlank(metaData.getSchemaTerm())) {
			Statement stmt = connection.createStatement();
			String sql = "select name from sys.schemas;";
			ResultSet resultSet = stmt.executeQuery(sql);
			while (resultSet.next()) {
				schemaList.add(resultSet.getString(1).trim());
			}
        }        
        return schemaList.toArray(new String[schemaList.size()]);
	}
}
