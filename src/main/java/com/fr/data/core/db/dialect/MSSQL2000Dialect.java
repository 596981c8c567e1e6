/*
 * Adapts the SQL Server dialect to the 2000 catalog. It maps JDBC type codes to column type text
 * and builds row-count queries that drop an outer ORDER BY. It turns bit values read as strings
 * into booleans and builds comment lookups against sysobjects, sysproperties, syscolumns and
 * systypes. Table names go into those lookups as quoted literals with single quotes doubled, while
 * the schema prefix is concatenated as given.
 */
package com.fr.data.core.db.dialect;

import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.Types;

public class MSSQL2000Dialect extends MSSQLDialect{

	@Override
    public String columnType2SQL(int columnType, String precision) {
        // The precision string is inserted verbatim, so VARCHAR with "50" gives varchar(50).
        // BIGINT becomes numeric with that precision, and codes not listed fall back to
        // TypeUtils.getTypeName.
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
            case Types.LONGVARCHAR:
	    		return "ntext";
            case Types.BIT:
                return "varchar(1)";
            case Types.CLOB:
                return "text";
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
            case Types.BIGINT:
                return "numeric(" + precision + ")";
            case Types.LONGVARBINARY:
                return "image";
            default:
                return TypeUtils.getTypeName(columnType);
        }
    }

    @Override
    public String getCountSql(String sql){
        if(StringUtils.isBlank(sql)){
            return null;
        }
        String temp = sql.toUpperCase();
        int postOrder = temp.lastIndexOf("ORDER");
        int postBy = temp.lastIndexOf("BY");
        // Works on the last ORDER and the last BY. If BY does not follow ORDER, or ORDER is absent
        // (-1) or at position 0, the query is wrapped unchanged.
        if(postBy <= postOrder || postOrder <= 0){
            //Order By 不存在 则使用默认算法
            return "SELECT COUNT(*) FROM (" + sql + ") t";
        }
        String str = temp.substring(postOrder + 5, postBy);
        // The clause is treated as outermost only when nothing but blanks separates ORDER and BY
        // and no ")" follows BY; it is then cut off, since SQL Server rejects ORDER BY in a
        // derived table without TOP. For example, "select a from t order by a" becomes SELECT
        // COUNT(*) FROM (select a from t ) t, while an ORDER BY inside parentheses is kept.
        if(StringUtils.isBlank(str) && temp.substring(postBy).indexOf(")") < 0){
            //Order BY 在外层 则屏蔽掉
            return "SELECT COUNT(*) FROM (" + sql.substring(0, postOrder) + ") t";

        }
        return "SELECT COUNT(*) FROM (" + sql + ") t";
    }
    
    /**
     * sql2000 中 bit 列的字符串值转为布尔值.
     */
    @Override
    protected Object parseOtherValue(Object value, int columnType){
    	// -7 is java.sql.Types.BIT. "0" maps to false and any other integer string to true, and a
    	// non-numeric string makes parseInt throw NumberFormatException.
    	if(value instanceof String && columnType == -7){
    		value = (Integer.parseInt((String) value) != 0);
    	}
    	return value;
    }
    
	@Override
    protected String getTableCommentExpression(Connection connection, String tableName, String schemaPattern) {
        // MSSQLDialect.getTableCommentName passes its databaseName as schemaPattern, so that name
        // prefixes the system tables here.
        return "SELECT CAST(b.value AS nvarchar) as table_comment from " + schemaPattern + ".sysobjects a,"
        + schemaPattern + ".sysproperties b where a.name = " + "\'" + escapeLiteral(tableName) + "\'"
        + " and a.id = b.id";
    }
	
	@Override
    protected String getFieldsInforExpression(String databaseName, String tableName, String schemaPattern) {
        // The right outer join keeps columns that have no sysproperties row, giving them a null
        // comment. b.xtype 'u' limits the result to user tables, and columns typed sysname are
        // excluded.
        return "SELECT b.name AS table_name, c.name AS column_name, d.name AS column_type, c.length AS column_size, CAST(a.[value] AS " +
        		"nvarchar) AS column_comment FROM " + schemaPattern + ".sysproperties a RIGHT OUTER JOIN " + schemaPattern + ".sysobjects b INNER " +
        		"JOIN " + schemaPattern + ".syscolumns c ON b.id = c.id INNER JOIN " + schemaPattern + ".systypes d ON c.xtype = d.xtype ON a.id = " +
        		"c.id AND a.smallid = c.colid WHERE b.xtype = 'u' and d.name " + " <> \'sysname\' AND b.name = " + "\'" + escapeLiteral(tableName) + "\'";
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
