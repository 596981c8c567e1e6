/*
 * Base SQL Server dialect. It quotes identifiers with brackets, declares auto-increment keys as
 * identity(1,1) and limits rows by inserting TOP after SELECT. It numbers rows with row_number()
 * for single-row and range fetches, reads stored procedure parameters and text from the catalog,
 * and merges column comments into the parent class's field list. Query statements are created with
 * prepareCall, and executeQuery expects such a CallableStatement, falling back to a plain
 * statement on failure. Catalog lookups log SQLExceptions and return empty or partial results
 * instead of throwing.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MSSQLDialect extends AbstractDialect {

    /**
     * Spare buffer capacity for the inserted " top " text and its digits.
     */
    private static int QUERY_STRING_LENGTH = 16;

    public MSSQLDialect() {
        this.left_quote = "[";
        this.right_quote = "]";
    }
    
    private String defaultAutoIncrease = "identity(1,1)";
 
    @Override
    public String createSequence(Connection con, String user, String tableName, String pkName) {
        // Returns a column definition fragment rather than a separate sequence statement: pkName
        // "id" gives "id identity(1,1)", with seed 1 and step 1.
        return new StringBuffer().append(pkName).append(' ').append(defaultAutoIncrease).toString();
    }

    @Override
    protected String getIdentitySelectString() throws Exception {
        return "select @@identity";
    }

    @Override
    public boolean supportsLimitOffset(String sql) {
        return false;
    }

    /**
     * Render the <tt>SELECT SQL</tt> fragment with TOP;
     * a query offset argument is not supported
     */
    @Override
    public String getLimitString(String sql, int offset, int limit) {
        // Only an offset of 0 or below is accepted. With a limit of 10, "select a from t" becomes
        // "select top 10 a from t".
        if ( offset > 0 ) throw new UnsupportedOperationException( "query result offset is not supported" );

        return new StringBuffer( sql.length() + QUERY_STRING_LENGTH )
                .append( sql )
                .insert( getAfterSelectInsertPoint( sql ), " top " + limit )
                .toString();
    }

    static int getAfterSelectInsertPoint(String sql) {
        String selectStr = "select";
        String selectDistinctStr = "select distinct";
        int selectDistinctIndex = sql.toLowerCase().indexOf( selectDistinctStr );
        int selectIndex = sql.toLowerCase().indexOf( selectStr );
        // Both searches run on lower-cased text. When the first "select distinct" starts where the
        // first "select" does, TOP goes after DISTINCT: "select distinct a from t" yields insert
        // point 15 and "select distinct top 10 a from t".
        return selectIndex + ( selectDistinctIndex == selectIndex ? selectDistinctStr.length() : selectStr.length() );
    }

    @Override
    public String defaultValidationQuery(Connection conn) {
    	return "select 1";
    }
    
  /**
   * 返回查询总行数的SQL
   */
	@Override
	public String getCountSql(String sql){
    // Null input gives null. MSSQL2000Dialect replaces this with a version that also strips an
    // outer ORDER BY.
    return sql == null ? null : "SELECT COUNT(*) AS totalRowCount FROM (" + sql + ") t";
	}
  
   /*
   * 获取存储过程的参数
   */
    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedureName, String storeLabelName) {
        List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();

        // ~ 根据存储过程的完整路径获取存储过程的名字
        String[] str = storeProcedureName.split("\\.");
        // Only the last dot-separated part is used, so "dbo.myProc" looks up "myProc".
        String sql = getProcedureParametersSql(str[str.length - 1]);
        Statement stat = null;
        ResultSet rs = null;
        try {
            stat = conn.createStatement();
            rs = stat.executeQuery(sql);
            int index = 1;
            while (rs.next()) {
                String columnName = rs.getString("parameter");
                String type = rs.getString("type");
                boolean isOut = rs.getBoolean("inOut");
                type = type == null ? "" : type;
                int dataType;
                // Any type name containing CURSOR gets the code -10; other types are mapped by
                // sql2ColumnTypeForProcedure.
                if (type.toUpperCase().indexOf("CURSOR") > -1) {
                    // 游标类型
                    dataType = -10;
                } else {
                    dataType = sql2ColumnTypeForProcedure(type);
                }
                // 输出参数与输入参数的方向标记
                int parameterDirection = isOut ? 2147483644 : 2147483646;
                //有的类型带有len，比如nvarchar2,storeLabelName是数据库中长度的标记
                StoreProcedureParameter parameter = null;
                // Output parameters get one direction constant and inputs get another. Names drop
                // their first character, so "@id" becomes "id", and a null or one-character name
                // becomes "storeParameter" plus the 1-based row index. VARCHAR-like types take
                // storeLabelName as the length label when it is non-empty.
                if(type.toUpperCase().indexOf("VARCHAR") != -1 && StringUtils.isNotEmpty(storeLabelName)){
                	parameter = new StoreProcedureParameter(columnName == null ? "storeParameter" +index : columnName.length() > 1 ? columnName.substring(1) : "storeParameter" + index, storeLabelName, parameterDirection, dataType);
                } else {
                	parameter = new StoreProcedureParameter(columnName == null ? "storeParameter" +index : columnName.length() > 1 ? columnName.substring(1) : "storeParameter" + index, parameterDirection, dataType);
                }
                list.add(parameter);
                index++;
            }
        } catch (SQLException e) {
            // A failed query is logged, and the parameters read so far are returned.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stat);
        }
        return list.toArray(new StoreProcedureParameter[list.size()]);
    }
    
    @Override
    public String getProcedureParametersSql(String name) {
    	// Matches procedures by name only, without a schema, and orders rows by colorder so
    	// parameters keep their declaration order.
    	return "select a.name AS parameter, c.name AS type ,a.isoutparam AS inOut "
  				+" from   syscolumns  a,sysobjects  b,systypes  c "  +
  				" where  a.id=b.id  and  LOWER(b.xtype)= 'p'"   +    
  				" and b.name='"+escapeLiteral(name)+"' and  a.xusertype=c.xusertype"+
  				" ORDER BY  a.colorder";
    }

    @Override
    protected String getProcedureSql(String storeProcedureName) {
        // sp_helptext returns the procedure body in rows whose column is named Text, which is the
        // value getValueName supplies.
        return "sp_helptext '" + escapeLiteral(storeProcedureName) + "'";
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected String getValueName() {
        return "Text";
    }
    
	@Override
	public String getTableCommentName(Connection connection, String tableName, String databaseName, String schema) {
        Statement stat = null;
        ResultSet rs = null;
		String tableComment = "";
        try {
            stat = connection.createStatement();
            // databaseName is passed as the schemaPattern argument, and the schema parameter is
            // unused. Returns the first row's comment, "" when there is no row, and "" with a
            // logged warning on SQLException.
            rs = stat.executeQuery(getTableCommentExpression(connection,tableName, databaseName));
            if (rs.next()) {
            	tableComment = rs.getString("table_comment");
            }
			return tableComment;
        } catch (SQLException e) {
        	FRLogger.getLogger().log(Level.WARNING, e.getMessage());
        	return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stat);
        }
	}
	
    /**
     * 取得表的字段信息.
     * @param connection 连接对象
     * @param tableName 表名
     * @param databaseName 数据库名
     * @param scheme  schema
     */
    @Override
    @SuppressWarnings("rawtypes")
    public List getTableFieldsInfor(Connection connection, String tableName, String databaseName, String scheme) {
    	List tableFieldsInfor = super.getTableFieldsInfor(connection, tableName, databaseName, scheme);
    	Statement stat = null;
		ResultSet rs = null;
		try {
			stat = connection.createStatement();
			// connection.getCatalog() goes in as databaseName, and this method's databaseName goes
			// in as schemaPattern.
			rs = stat.executeQuery(getFieldsInforExpression(connection.getCatalog(), tableName, databaseName));
			Map<String, String> tableFieldsComment = new HashMap<String, String>();
			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				String columnComment = rs.getString("COLUMN_COMMENT");
				// Later rows for the same column name overwrite earlier ones.
				tableFieldsComment.put(columnName, columnComment);
			}
			for (Iterator iter = tableFieldsInfor.iterator(); iter.hasNext();) {
				Map tableField = (Map) iter.next();
				String columnName = (String) tableField.get("column_name");
				// Names must match the HashMap keys exactly; unmatched fields keep the comment
				// from the parent list. On SQLException the list is returned without any comments
				// merged.
				if (tableFieldsComment.containsKey(columnName)) {
					tableField.put("column_comment",
							tableFieldsComment.get(columnName));
				}
			}
		} catch (SQLException e) {
			FRLogger.getLogger().log(Level.WARNING, e.getMessage());
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stat);
		}
		return tableFieldsInfor;
    }
    
    protected String getTableCommentExpression(Connection connection, String tableName, String schemaPattern) {
		// The outer left join yields a null comment when the table has no extended property.
		return "select CAST(F.value AS nvarchar) table_comment from (select name,id from " + schemaPattern + ".sysobjects s where s.xtype='U' and s"
				+ ".name='" + escapeLiteral(tableName) + "') O Left join sys.extended_properties F on O.id=F.major_id and F.minor_id= 0";
    }
	
    protected String getFieldsInforExpression(String databaseName, String tableName, String schemaPattern){
		// A non-null schemaPattern qualifies the name, so "dbo" and "orders" give
		// object_id('dbo.orders ').
		return "select sys.columns.name as column_name, CAST((select value from sys.extended_properties where sys.extended_properties.major_id = " +
				"sys.columns.object_id and sys.extended_properties.minor_id = sys.columns.column_id) AS nvarchar) as column_comment from sys.columns " +
				"where sys.columns.object_id = object_id('" + escapeLiteral((schemaPattern != null ? schemaPattern + "." : "") + tableName) + " ')";    	
    }

    /*
     * 
     * @see com.fr.data.core.db.dialect.AbstractDialect#getSpecificRowSql
     */
	@Override
	public String getSpecificRowSql(String sql, int rowIndex) {
		// Ordering by (select 0) numbers the rows without any defined sort. rk starts at 1, so
		// rowIndex 1 is the first numbered row.
		return "select * from (select t.*, row_number() over (order by (select 0)) rk from(" + sql + ") t) tt where rk = " + rowIndex;
	}

	@Override
	public String getRowRangeSql(String sql, int startRow, int endRow, String[] fieldNames) {
		String selectFieldSql = "select ";
		if (fieldNames == null || fieldNames.length == 0) {
			 selectFieldSql +="*";
		} else {
			 selectFieldSql +=StableUtils.join(fieldNames, ",");
		}
		// startRow itself is excluded: startRow 10 and endRow 20 give raak > 10 and raak < 21,
		// which is rows 11 to 20. With no field names the outer list is *, which also returns
		// raak.
		return  selectFieldSql + " from "  +
		        "(select t.*, row_number() over (order by (select 0)) raak from(" + sql + ") t) tt where raak > " + startRow + " and raak < " + (endRow+1);
	}
	
	@Override
	public Statement createStatement(Connection conn, String sql) throws SQLException {
    	// Pairs with executeQuery below, which casts the statement to CallableStatement.
    	return conn.prepareCall(sql);
    }
	
	@Override
	public ResultSet executeQuery(Statement stat, String sql, Connection conn) throws SQLException {
		try{
			return ((CallableStatement)stat).executeQuery();
		}catch(SQLException ee){
			// If running it as a call fails, the same SQL is run again on a new plain Statement.
			return conn.createStatement().executeQuery(sql);
		}
    }
    
    @Override
    public void notifyTriggerChange(Connection conn, Table table, TriggerAction action) {
    	StringBuffer buffer = new StringBuffer();
    	// DISABLE turns identity_insert on so that inserted rows may carry explicit identity
    	// values; any other action turns it off.
    	if (action == TriggerAction.DISABLE) {
    		buffer.append("set identity_insert ").append(table.toString()).append(" on");
    	} else {
    		buffer.append("set identity_insert ").append(table.toString()).append(" off");
    	}
        executeIdInsert(conn, buffer);
    }

    /**
     * MSSQL中如果primary列为identity则insert数据必须设置identity_insert off/on
     *
     * @param conn
     * @param buffer
     */
    private void executeIdInsert(Connection conn, StringBuffer buffer) {
    	// Errors are logged, not thrown. The statement is closed on success and, if it was
    	// created, after a failure.
    	Statement stmt = null;
    	try {
    		stmt = conn.createStatement();
    		stmt.execute ( buffer.toString ());
    		stmt.close ();
    	} catch (SQLException e) {
    		FRLogger.getLogger().error(e.getMessage(), e);
    		try {
    			if (stmt != null) {
    				stmt.close ();
    			}
    		} catch (SQLException ee) {
    			FRLogger.getLogger().error(ee.getMessage(), ee);
    		}
    	}
    }
}
