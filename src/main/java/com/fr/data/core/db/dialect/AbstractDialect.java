/*
 * Base database dialect that other dialects extend: it turns names and types into SQL text, reads
 * tables, procedures, schemas and column details from JDBC metadata, and builds count, paging,
 * limit and validation queries. Most methods give a generic answer that subclasses override. Hooks
 * such as getProcedureSql, getValueName, dealWithShowText and parseOtherValue return empty or
 * pass-through values here, and getStoreProcedureText and parseValue call them, so a subclass only
 * fills them in. Quoting depends on left_quote and right_quote, which start as null, so names stay
 * unquoted until a subclass sets both. Text sent to or read from the server can be re-encoded
 * between the connection's original and new charsets.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DefaultSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectMappingTable;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.NotSupportedException;

public class AbstractDialect implements Dialect, Serializable {
	/**
	 * A value of -1 means no fetch size is applied, because createStatement only calls
	 * setFetchSize when this is above zero.
	 */
	private static int fetchSize = -1;

    /**
     * Both quotes must be non-blank for column2SQL and table2SQL to quote anything; if either is
     * null or blank, names go out as given.
     */
    protected String left_quote = null;
    protected String right_quote = null;

    public AbstractDialect() {
    }

    /**
     * @description Create the database table according to the table and all its
     *              sub-tables
     * @param operator
     * @param conn
     * @param relationTables
     */
    public void initTables(JDBCDataAccessObjectOperator operator, Connection conn,
                           ObjectMappingTable[] relationTables) throws Exception {
        // There are three passes, in this order. All tables are created before any foreign key, so
        // each referenced table already exists, and the keys are in place before initial data is
        // loaded. Nothing is committed until every pass succeeds.
        try {
            for (int i = 0; i < relationTables.length; i++) {
                relationTables[i].createTable(conn);
            }
            for (int i = 0; i < relationTables.length; i++) {
                relationTables[i].createForeignKey(conn);
            }

            for (int i = 0; i < relationTables.length; i++) {
                // Each table gets its own session from the operator.
                relationTables[i].initData(operator.startSession());
            }
            conn.commit();
        } catch (Exception ex) {
            // 如果不成功回滚
            if (conn != null) {
                try {
                    // Any failure rolls back the whole batch. A rollback error is only logged, and
                    // the original exception is rethrown.
                    conn.rollback();
                } catch (SQLException sqlex) {
                    FRLogger.getLogger().error(sqlex.getMessage(), sqlex);
                }
            }
            throw ex;
        }
    }

    public StringBuffer columnInit(StringBuffer sb, Column colMeta) {
        // Appends only the nullability clause, e.g. " NOT NULL" when nulls are disallowed; the
        // caller supplies the name and type.
        sb.append(" ").append(colMeta.isAllowNull() ? "NULL" : "NOT NULL");
        return sb;
    }

    /**
     * @param isReverse
     *            删除位置
     * @param isReferenced
     *            此后是否存在缺省删除
     * @param sb
     *            初始化串
     * @description 级联删除的输出
     */
    public String cascadeDeletePosition(boolean isReverse, boolean isReferenced,
                                        StringBuffer sb) {
        // referenced 此后是否存在
        // 例如 Column 如果再一次引用了另外一张表那么不能下cascadedelete
        return (isReverse && isReferenced) ? (sb.toString() + " on delete cascade")
                : (sb.toString());
    }
    
    @Override
    public boolean isSupportFetchText() {
        // Probes with a fixed sample name. Fetching text counts as supported only if
        // getProcedureSql builds a non-empty query, so for this class itself the answer is false.
        return StringUtils.isNotEmpty(getProcedureSql("abc`bca"));
    }
    
    @Override
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * @param column
     * @description Return the one string of {@code column} processed according
     *              to SQL <br>
     *              for intrinsic string<br>
     *              .eg : {@code } call column2SQL("Age") <br>
     *              Return "Age" <br>
     */
    public String column2SQL(String column) {
        // Blank or null names give null, not an empty string. With both quotes set, the trimmed
        // name is wrapped, e.g. " Age " becomes [Age] when the quotes are [ and ]. Without quotes
        // the name is returned untrimmed.
        if (StringUtils.isBlank(column)) {
            return null;
        }
        return (StringUtils.isBlank(this.left_quote)||StringUtils.isBlank(this.right_quote)) ? column
                : this.left_quote + column.trim() + this.right_quote;
    }

    /**
     * @param column
     * @param tableId
     * @description Return the one string of {@code column} processed according
     *              to SQL for use in a where clause; by default the same as
     *              {@link #column2SQL(String)}
     */
    public String column2SQL4WhereSQL(String column ,int tableId) {
        // The table id is ignored here; subclasses may use it to qualify the column.
        return column2SQL(column);
    }

    /**
     * @param sqlType
     * @param colMetaDataSize
     *            one SQL element like Integer <br>
     *            some column may not have a definite size eg; Date, integer.
     * @description Return the one string of {@code column} processed according
     *              to SQL <br>
     *              Note : This routine is Used for the "Create Table"
     * @return
     */
    public String columnType2SQL(int sqlType, String colMetaDataSize) {
        // The size is ignored and only the generic type name is used, so dialects that need sized
        // types such as varchar(n) override this.
        return TypeUtils.getTypeName(sqlType);
    }

    /**
     * @param tableMetaData
     * @description return the string names of one Table which should be created
     *              in database.
     *
     */
    public String table2SQL(Table tableMetaData) {
        // A null table gives an empty string. Unquoted dialects fall back to the table's own
        // toString.
        if (tableMetaData == null) {
            return "";
        }
        return (StringUtils.isBlank(this.left_quote)||StringUtils.isBlank(this.right_quote))
                ? tableMetaData.toString()
                : buildTable2SQL(tableMetaData);
    }

    private String buildTable2SQL(Table tableMetaData) {
        // The schema is appended as is and only the table name goes through column2SQL, so with
        // quotes [ and ], schema s and name t give s.[t].
        StringBuffer buffer = new StringBuffer();
        String schema = tableMetaData.getSchema();
        if (StringUtils.isNotBlank(schema)) {
            buffer.append(schema).append('.');
        }
        buffer.append(column2SQL(tableMetaData.getName()));
        return buffer.toString();
    }

    /**
     *
     * @param conn
     * @return
     * @throws Exception
     */
    public String[] getSchemas(Connection conn) throws Exception {
        DatabaseMetaData meta = conn.getMetaData();
        List schemaNames = new ArrayList();
        String schemaTerm = meta.getSchemaTerm();
        // Schemas are listed only when the driver reports a non-blank schema term; otherwise the
        // result is an empty array.
        if (StringUtils.isNotBlank(schemaTerm)) {
            ResultSet schemas = meta.getSchemas();
            while (schemas.next()) {
                // Each schema name is trimmed before it is stored.
                String schema = schemas.getString(1).trim();
                schemaNames.add(schema);
            }
        }
        return (String[]) schemaNames
                .toArray(new String[schemaNames.size()]);
    }

    /**
     * AnalysisConnectedTree() uses this method to identify the table
     * relationship.
     *
     * @param schema
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection originConnection, Connection connection, String schema, boolean supportBatchLoader)
            throws Exception {
        if (connection == null) {
            throw new Exception("Cannot connect to database!");
        }
        List tableProcedureList = new ArrayList();
        TableProcedure[] tableProcedures = null;
        // The catalog is read from the connection only when a schema is given. With a null schema,
        // both catalog and schema stay null, so getTables searches without either filter.
        String catalog = null;
        if(schema!=null) {
            catalog = connection.getCatalog();
        }

        DatabaseMetaData metaData = connection.getMetaData();
        String[] types = { "TABLE" };

        ResultSet rs = null;
        try {
            // Only plain tables are listed, with % matching all names. A first SQLException leads
            // to one identical retry, and a second failure propagates.
            rs = metaData.getTables(catalog, schema, "%", types);
        } catch (SQLException e) {
            // retry once
            rs = metaData.getTables(catalog, schema, "%", types);

        }

        while (rs.next()) {
            // Schema, name and type come from getTables columns 2, 3 and 4, each re-encoded with
            // processCharsetDB2Server for text read from the server.
            String tableSchema = processCharsetDB2Server(rs.getString(2), originConnection);
            String tableName = processCharsetDB2Server(rs.getString(3), originConnection);
            String tableType = processCharsetDB2Server(rs.getString(4), originConnection);
            tableProcedureList.add(new TableProcedure(tableSchema, tableName,
                    tableType, this));
        }

        rs.close();

        // When the metadata lists no tables, a dialect built from the live connection and the
        // original connection's driver is asked for all tables instead. This class's own
        // getAllTableProcedure returns an empty array.
        if (tableProcedureList.isEmpty()) {
            // 直接尝试取用指定方法。
            tableProcedures = getAllTableInfoFromPlugin(originConnection, connection);
        } else {
            tableProcedures = (TableProcedure[]) tableProcedureList
                    .toArray((new TableProcedure[tableProcedureList.size()]));
        }
        return tableProcedures;
    }
    
    private TableProcedure[] getAllTableInfoFromPlugin(com.fr.data.impl.Connection originConnection, Connection connection) {
            Dialect dialect = DialectFactory.generateDialect(connection, originConnection.getDriver());
            TableProcedure[] tabProcs = dialect.getAllTableProcedure(originConnection, "ALLTABLE");
            return tabProcs;
    }

    public TableProcedure[] getTableProcedure(Connection connection, String schema, boolean supportBatchLoader)
            throws Exception {
        // The charset settings come from a freshly created JDBCDatabaseConnection, not from a
        // configured one.
        return getTableProcedure(new JDBCDatabaseConnection(), connection, schema, supportBatchLoader);

    }

    public TableProcedure[] getProcedureList(Connection connection,
                                             ResultSet columns, String catalog, String schemaPattern) {
        List procedureList = new ArrayList();
        TableProcedure[] procedures = null;

        String procedureName = null;
        String procedureSchema = null;
        String procedureType = "PROCEDURE";
        try {
            // Lists all procedures matching the given catalog and schema pattern.
            ResultSet rs = connection.getMetaData().getProcedures(catalog,
                    schemaPattern, "%");

            while (rs.next()) {
                procedureName = rs.getString(3);
                // A suffix after the last semicolon is cut, e.g. "p_sales;1" becomes "p_sales". A
                // semicolon at index 0 is kept.
                int position = procedureName.lastIndexOf(";");
                if (position > 0) {
                    procedureName = procedureName.substring(0, position);
                }
                procedureSchema = rs.getString(2);
                procedureList.add(new TableProcedure(procedureSchema,
                        procedureName, procedureType, this));
            }
            rs.close();
        } catch (SQLException e) {
            // On a metadata error the failure is logged, and the procedures read so far are still
            // returned.
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        }

        procedures = (TableProcedure[]) procedureList
                .toArray((new TableProcedure[procedureList.size()]));

        return procedures;
    }

    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return true;
    }

    /**
     * Override this to implement the check on Unique Constraint Violation
     * Exception
     *
     */
    public boolean supportsUniqueViolationExceptionCheck() {
        return false;
    }

    /**
     * We are looking for Unique Constraint Violation and will only catch
     * exception for small case like storing amount of empty string in one
     * transactionTable which can't be treated unique in some databases
     * (Example, SQLSERVER, it treats multiple blank strings as duplicates)
     *
     * */
    public boolean isUniqueViolationException(SQLException sqlException) {
        return false;
    }

    // 默认方法，直接将显示的字符串返回处理
    public String getStoreProcedureText(Connection conn, String procedureName, String schema) {
        String showProcedureSql = "";
        // The name is split on dots and only the last part is used as the procedure name. The
        // exception is a three-part name on an Oracle dialect, where the last two parts are passed
        // as package and procedure.
        String[] nameArr = procedureName.split("\\.");
        //针对oracle 的package做特殊处理
        boolean isOraclePacakge = nameArr.length == 3 && this instanceof OracleDialect;

        if (isOraclePacakge) {
        	showProcedureSql = ((OracleDialect)this).getProcedureSql(nameArr[nameArr.length - 2], nameArr[nameArr.length - 1]);
        } else {
            showProcedureSql = getProcedureSql(nameArr[nameArr.length - 1]);
        }
        // An empty query from the hook means this dialect cannot show procedure text.
        if (StringUtils.isEmpty(showProcedureSql)) {
            return " Not Support Yet";
        } else {
            String valueName = getValueName();
            Statement stm = null;
            ResultSet rs = null;
            try {
                stm = conn.createStatement();
                rs = stm.executeQuery(showProcedureSql);
                String textValue = "";
                // All rows of the column named by getValueName are joined in order, so a body
                // spread over several rows comes back as one text.
                while (rs.next()) {
                    String text = rs.getString(valueName);
                    textValue = textValue + text;
                }
                if (StringUtils.isEmpty(textValue)) {
                    textValue = "ERROR FETCHING...";
                }
                // Oracle package text is cut down to the one procedure. Everything else goes
                // through the dealWithShowText hook, which here returns it unchanged.
                return isOraclePacakge ? dealWithOraclePacakge(textValue, nameArr) : dealWithShowText(nameArr[nameArr.length-1], textValue);
            } catch (SQLException e) {
                // A query error gives the same placeholder as an empty result.
                return "ERROR FETCHING...";
            } finally {
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(stm);
            }
        }
    }

    private String dealWithOraclePacakge(String textValue, String[] nameArr) {
        String ret = "";
        // Searches case-insensitively for "PROCEDURE name" and "END name". When "END name" is
        // found, the slice runs from the start marker through the word END, plus a semicolon. For
        // example, "PROCEDURE p IS ... END p;" becomes "PROCEDURE p IS ... END;".
        int start = textValue.toLowerCase().indexOf(("PROCEDURE " +
                nameArr[nameArr.length - 1]).toLowerCase());
        int end = textValue.toLowerCase().indexOf(("END " + nameArr[nameArr.length -
                1]).toLowerCase());
        if (end != -1) {
            ret = textValue.substring(start, end + "END".length()) + ";";

        } else {
            // Without "END name", the text after the start marker is searched for the next
            // PROCEDURE. If there is none, the slice ends before the last END; otherwise it ends
            // where the next procedure begins. Any exception here yields an empty string.
            try {
                String texts = "";
                texts = textValue.substring(start + "PROCEDURE".length());
                int nextStart = texts.indexOf("PROCEDURE");
                if (nextStart == -1) {
                    ret = textValue.substring(start, textValue.lastIndexOf("END"));
                } else {
                    // PROCEDURE is added back because texts begins just after that keyword.
                    ret = "PROCEDURE" + texts.substring(0, nextStart);
                }
            } catch (Exception e) {
                return "";
            }

        }

        return ret;

    }

    // 供子类对取得的存储过程文本做后续处理
    public String dealWithShowText(String procedure, String origin) {
        // Subclass hook that receives the bare procedure name and the fetched text.
        return origin;
    }

    public String createSequence(Connection conn, String table, String col,
                                 String columnType) {
        // Returns the given column type unchanged, so no sequence or auto-increment clause is
        // added by default.
        return columnType;
    }

    public String getIdentitySelectString(String tablename, String columnName,
                                          int columnType) throws Exception {
        // Table, column and type are ignored. The no-argument version here throws, so identity
        // lookup fails unless a subclass overrides one of the two.
        return getIdentitySelectString();
    }

    /**
     * Used like this: <pre>
     * public void doWork() throws Exception {
     *    Connection conn = tpool.getConnection();
     *    boolean supportsTransactions = true;
     *    boolean autoCommit = true;
     *    try {
     *      autoCommit = conn.getAutoCommit();
     *      if (autoCommit == supportsTransactions)
     *        conn.setAutoCommit(!autoCommit);
     *      // do actual work
     *    }
     *    finally {
     *      if(autoCommit == supportsTransactions)
     *        conn.setAutoCommit(autoCommit);
     *      tpool.releaseConnection(conn);
     *    }
     * }
     * </pre>
     *
     * @param conn
     * @param isAutoCommit
     * @throws SQLException
     */
    public void setAutoCommit(Connection conn, boolean isAutoCommit)
            throws SQLException {
        conn.setAutoCommit(isAutoCommit);
    }

    public String getLimitString(String sql, int offset, int limit) {
        // Any call fails with UnsupportedOperationException; dialects that page override this.
        throw new UnsupportedOperationException("paged queries not supported");
    }

    /**
     * 	default support limit-offset
     */
    public boolean supportsLimitOffset(String sql) {
    	return true;
    }

    /**
     * Returns a Sql which return the number of rows in the sql.
     *  
     * @param sql The sql which needs to count the number of rows. For example, "select id, name from a"
     * @return A String of sql. By the sql of the example, it will return "SELECT COUNT(*) AS rowcount FROM (select id, name from a) t"
     */
    public String getCountSql(String sql) {
    	if(sql==null){
    		return null;
    	}
    	// Wraps the query as a derived table aliased t, so the inner query must be valid as a
    	// subquery.
    	return "SELECT COUNT(*) AS rowcount FROM (" + sql + ") t";
	}

    /**
     * Judges whether the column contains year data; the default returns false.
     */
    public boolean isYearData(Connection conn, int columnType, Table table,
                              String columnName) {
        return false;
    }

    /**
     * @description return the SQLDelegate Name for the quartz configurate file
     *              which distinguish the Dialect in its running process.
     */
    public String quartzDelegateClass() {
        // This delegate class and quartzDelegateKey are meant to be used together as one setting
        // of the Quartz job store configuration.
        return "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    public String quartzDelegateKey() {
        return "com.fr.third.org.quartz.jobStore.driverDelegateClass";
    }

    /**
     * 根据数据库中的第一张表生成校验语句，并在结束时关闭传入的连接
     */
    public String defaultValidationQuery(Connection connection) {
        //如果数据库里面没有表，就返回空串
        Connection validateConnection = connection;
        // The passed connection is closed on every path, so callers must not reuse it.
        try {
        	DatabaseMetaData meta = validateConnection.getMetaData();
        	ResultSet tableTypes = meta.getTableTypes();
        	boolean isTableExist = false;
        	// Table types are checked first, so a database without a TABLE type returns an empty
        	// string before any tables are listed.
        	while(tableTypes.next()){
        	String type = tableTypes.getString("TABLE_TYPE");
        		if("TABLE".equals(type)){
        			isTableExist = true;
        			break;
        		}
        	}
        	if(isTableExist==false)
        		return "";
        	ResultSet tables = meta.getTables(null, null, "%",
            		new String[] { "TABLE" });
            // Takes the first table with a non-blank name, schema-qualified when a schema is
            // present. For example, HR and EMP give "select count(*) from HR.EMP where 1 = 2",
            // which checks the table without reading rows.
            while(tables.next()){
            	String tableName = tables.getString("TABLE_NAME");
    			if(StringUtils.isNotBlank(tableName)){
    				String schemaName = tables.getString("TABLE_SCHEM");
    				if(StringUtils.isNotBlank(schemaName)){
    					tableName = schemaName+"."+tableName;
    				}
    				String sql = "select count(*) from " + tableName + " where 1 = 2";
                    FRLogger.getLogger().info("try ValidationQuery:" + sql);
    				return sql;
    			}
            }
		} catch (SQLException e) {
		}finally{
			try {
				if(validateConnection!=null){
					validateConnection.close();
					validateConnection = null;
				}
			} catch (SQLException e) {
			}
		}
        return "";
    }

    /**
     * 获得该数据库的数据表注释
     */
    @Override
    public String getTableCommentName(Connection conn, String tableName,
                                      String dbName, String schemaPattern) {
        return "";
    }

    /**
     * 获得该数据库的表字段属性
     */
    @Override
    public List getTableFieldsInfor(Connection conn, String tableName,
                                    String dbName, String schemaPattern) {
        // Builds one map per column, in metadata order. The keys are column_name, column_comment
        // (null when empty), column_type as a java.sql.Types code, column_size, column_key (true
        // for primary-key columns) and DECIMAL_DIGITS, which is added only when the driver gives a
        // value.
        List allList = new ArrayList();
        ResultSet rs = null;
        ResultSet rsTable = null;
        try {
            Set primaryKeys = new HashSet();
            DatabaseMetaData meta = conn.getMetaData();
            // Primary keys are collected first so that each column can be flagged while the
            // columns are read.
            rs = meta.getPrimaryKeys(conn.getCatalog(), dbName, tableName);
            while (rs.next()) {
                primaryKeys.add(rs.getString("COLUMN_NAME"));
            }

            rsTable = meta.getColumns(conn.getCatalog(), dbName, tableName,
                    null);

            while (rsTable.next()) {

                Map map = new HashMap();
                String col_name = null;
                String col_comment = null;
                col_name = rsTable.getString("COLUMN_NAME");
                col_comment = rsTable.getString("REMARKS");
                if (StringUtils.isEmpty(col_comment)) {
                    col_comment = null;
                }
                map.put("column_name", rsTable.getString("COLUMN_NAME"));
                map.put("column_comment", col_comment);
                map.put("column_type", new Integer(rsTable.getInt("DATA_TYPE")));
                map.put("column_size", new Integer(rsTable.getInt("COLUMN_SIZE")));
                map.put("column_key", primaryKeys.contains(rsTable
                        .getString("COLUMN_NAME")));
                if (rsTable.getObject("DECIMAL_DIGITS") != null) {
                    map.put("DECIMAL_DIGITS", new Integer(rsTable.getInt(
                            "DECIMAL_DIGITS")));
                }
                allList.add(map);
            }
        } catch (SQLException e) {
            // On a metadata error, the columns already read are returned instead of failing.
            return allList;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeResultSet(rsTable);
        }
        return allList;
    }

    /**
     * 转换类型，在数据库Column得到类型之后使用，一般是转换数字类型 各个数据库的数字类型有差异
     */
    @Override
    public Object parseValue(Object value, int type) {
        // Only BigDecimal values with type BIGINT (-5) or INTEGER (4) become Long. For example,
        // 42.9 becomes 42, since longValue drops the fraction. Every value then goes through
        // parseOtherValue for dialect-specific handling.
        if ((value instanceof BigDecimal)) {
            // BigDecimal - -5 long 4 int
            // BIGINT,Types.INTEGER
             if ((type == -5 || type == 4) ) {
                 value = new Long(((BigDecimal)value).longValue());
             }
        }
        return parseOtherValue(value, type);
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String schema, String procedureName) {
        return new StoreProcedureParameter[0];
    }

    @Override
    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return DefaultSQLTypeHandlerFactory.getInstance();
    }

    public boolean supportsCascadeDelete() {
        return true;
    }

    public String buildForeignKeyString(String foreignkeyString, String[] fkColNames, String pkName,
                                        String[] pkColNames, boolean modifyOrCreate) {
        // Produces text such as " add constraint fk1 foreign key (a, b) references P (x, y)". The
        // referenced column list is left out when modifyOrCreate is true.
        return new StringBuffer(30)
                .append(" add constraint ")
                .append(foreignkeyString)
                .append(foreignKeyString(fkColNames, pkName, pkColNames, modifyOrCreate))
                .toString();
    }

    protected String foreignKeyString(String[] fkColNames, String pkName,
                                      String[] pkColNames, boolean modifyOrCreate) {
        StringBuffer buffer = new StringBuffer()
                .append(" foreign key (")
                .append(StringUtils.join(", ", fkColNames))
                .append(") references ")
                .append(pkName);

        if (!modifyOrCreate) {
            buffer.append(" (")
                    .append(StringUtils.join(", ", pkColNames))
                    .append(')');
        }
        return buffer.toString();
    }

    /**
     * 将存储过程sql类型转换为java.sql.Types类型
     *
     * @param s
     * @return
     */
    protected int sql2ColumnTypeForProcedure(String s) {
        // Matches by substring in a fixed order, so the first hit wins. CHAR and BIT map to
        // VARCHAR before INT is checked, so "VARCHAR2" gives VARCHAR, "BIGINT" gives INTEGER and
        // "NUMBER(10,2)" gives DECIMAL. Null and unmatched names default to VARCHAR.
        if (s == null) {
            return Types.VARCHAR;
        }
        if (s.toUpperCase().indexOf("CHAR") > -1 || s.toUpperCase().indexOf("BIT") > -1) {
            return Types.VARCHAR;
        }

        if (s.toUpperCase().indexOf("INT") > -1) {
            return Types.INTEGER;

        }
        if (isDecimalType(s)) {
            return Types.DECIMAL;
        }

        if (s.toUpperCase().indexOf("DATE") > -1) {
            return Types.DATE;
        }
        if (s.toUpperCase().indexOf("BOOLEAN") > -1) {
            return Types.BOOLEAN;
        }
        return Types.VARCHAR;
    }

    protected String getIdentitySelectString() throws Exception {
        // This is the default failure that getIdentitySelectString(table, column, type) reaches
        // unless a subclass overrides it.
        throw new Exception("Dialect does not support identity key generation");
    }

    protected int sql2ParameterType(String s) {
        // Direction words are compared upper-cased, so s must not be null. Any other word gets the
        // same code as IN.
        if (ComparatorUtils.equals(s.toUpperCase(), "OUT")) {
            return 2147483645;
        }
        if (ComparatorUtils.equals(s.toUpperCase(), "IN")) {
            return 2147483646;
        }
        if (ComparatorUtils.equals(s.toUpperCase(), "IN/OUT")) {
            return 2147483644;
        }
        return 2147483646;
    }

    protected List parameterToList(String[] strs) {
        List parameterList = new ArrayList();
        StoreProcedureParameter parameter;
        for (int i = 0; i < strs.length; i++) {
            // Each entry is one parameter declaration, split on spaces with empty pieces dropped.
            // Two words are read as name and type with direction IN, e.g. "id INT". Three or more
            // are read as direction, name and type, e.g. "OUT total DECIMAL". Entries with fewer
            // than two words are skipped, and extra words are ignored.
            String[] ii = strs[i].trim().split(" ");
            List parameterStr = new ArrayList();
            for (int j = 0; j < ii.length; j++) {

                //把为空的忽略点
                if (!ComparatorUtils.equals(ii[j], "")) {
                    parameterStr.add(ii[j].trim());
                }
            }
            if (parameterStr.size() == 2) {
                //如果此时只有2个，那么默认第一个是参数名，第二个是参数类型,方向为in
                parameter = new StoreProcedureParameter((String) parameterStr.get(0), 2147483646, sql2ColumnTypeForProcedure((String) parameterStr.get(1)));
                parameterList.add(parameter);
            } else if (parameterStr.size() >= 2) {
                //如果此时大于2个，那么默认第一个是参数方向，第二个是参数名，第三个是参数类型
                parameter = new StoreProcedureParameter((String) parameterStr.get(1), sql2ParameterType((String) parameterStr.get(0)), sql2ColumnTypeForProcedure((String) parameterStr.get(2)));
                parameterList.add(parameter);
            }
        }
        return parameterList;
    }

    protected Object parseOtherValue(Object value, int type) {
        // The default leaves values as they are; dialects override this for their own types.
        return value;
    }

    private boolean isDecimalType(String type) {
        // Uses substring matching, so e.g. "UNSIGNED DOUBLE" and "NUMBER(8)" both count as
        // decimal.
        return type.toUpperCase().indexOf("DECIMAL") > -1 ||
                type.toUpperCase().indexOf("NUMERIC") > -1 ||
                type.toUpperCase().indexOf("DOUBLE") > -1 ||
                type.toUpperCase().indexOf("FLOAT") > -1 ||
                type.toUpperCase().indexOf("NUMBER") > -1;
    }

    protected String getProcedureSql(String procedureName) {
        // Hook that returns the query reading a procedure's text. An empty result makes
        // getStoreProcedureText and isSupportFetchText report no support.
        return "";
    }

    protected String getValueName() {
        // Hook that names the result column read by getStoreProcedureText.
        return "";

    }

    protected String getProcedureParametersSql(String procedureName) {
        return "";
    }

    public ResultSet createLimitResultSet(com.fr.data.impl.Connection originConnection, Connection con, Statement stmt, String[] colNames, String schema, String tableName, String cond, long maxRowsLimit) throws SQLException {
        Table table = new Table(schema, tableName);
        // Selects the whole table through the charset conversion, then moves the cursor to row
        // maxRowsLimit. absolute needs a scrollable result set, such as one from a statement made
        // by createLimitUseStatement.
        ResultSet rs = stmt.executeQuery(processCharset("select * from " + this.table2SQL(table),originConnection));
        rs.absolute((int) maxRowsLimit);
        return rs;
    }

    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        // 1005 and 1007 are the JDBC codes for a scroll-sensitive, read-only result set.
        return conn.createStatement(1005, 1007);
    }

    protected String processCharset(String origin, com.fr.data.impl.Connection originConnection){
        // Outgoing SQL is encoded with the new charset's bytes and decoded as the original
        // charset. processCharsetDB2Server swaps the two for text read back from the server.
        String originChartsetName = originConnection.getOriginalCharsetName();
        String newCharsetName = originConnection.getNewCharsetName();
        return getNewCharSet(newCharsetName, originChartsetName, origin);
    }

    private String getNewCharSet(String newCharsetName, String originChartsetName,String origin) {
        // Null or empty text is returned as is. Conversion happens only when both charset names
        // are non-blank, and an unknown charset is logged with the text returned unchanged.
        if (StringUtils.isEmpty(origin)) {
            return origin;
        }
        if (StringUtils.isNotBlank(newCharsetName) && StringUtils.isNotBlank(originChartsetName)) {
            try {
                return new String(origin.getBytes(newCharsetName),
                        originChartsetName);
            } catch (UnsupportedEncodingException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return origin;
            }
        }
        return origin;
    }

    protected String processCharsetDB2Server(String origin, com.fr.data.impl.Connection originConnection){
        String originChartsetName = originConnection.getNewCharsetName();
        String newCharsetName = originConnection.getOriginalCharsetName();
        return getNewCharSet(newCharsetName, originChartsetName, origin);
    }
    
    public String createLimitSQL(String sql, String[] keyColumnNames, long maxRowsLimit) throws NotSupportedException {
        throw new NotSupportedException();
    }

    public String getSpecificRowSql(String sql, int rowIndex) {
        // The default returns the query unchanged, so no row selection happens in the SQL.
        return sql;
    }

    public String getRowRangeSql(String sql, int from, int to, String[] keyColumnNames) {
        return sql;
    }

    public String getTopNRowSql(int limit, Table tableMetaData) {
        // Uses TOP syntax, e.g. a limit of 10 gives "select top 10 * from T"; dialects without TOP
        // override this.
        return "select top " + limit + " * from " + table2SQL(tableMetaData);
    }

    /**
     * For some speical database, need override this method to achieve the purpose
     * which sql can be execute
     */
    public boolean isSupportQueryWhileInsert(int index) {
		// Only positive indexes give true; zero and negative indexes give false.
		return index > 0;
	}

    public ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String meta, String schemaPattern, String rawSql)
            throws SQLException {
        // Column details come only from the result set's own metadata.
        return DBUtils.checkInColumnInformationByMetaData(rs.getMetaData(), schemaPattern, rawSql);
    }

    public void setForeignKeyChecks(Connection conn, int foreignKeyChecks) {
    }

    public String createSQL4Columns(String rawSql) {
        // The condition 4 = 5 is always false, so the query returns no rows but still exposes the
        // column metadata.
        return "select * from (" + rawSql + ") t where 4 = 5";
    }

    public TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection con, String datasourceType) {
        return new TableProcedure[0];
    }

    public Statement createStatement(Connection conn, String rawSql) throws SQLException {
        // The fetch size is set only when positive, so the -1 default leaves the driver's choice.
        Statement stmt = conn.createStatement();
        if(getFetchSize()>0){
        	stmt.setFetchSize(getFetchSize());
        }
        return stmt;
    }

    public ResultSet executeQuery(Statement stmt, String procedureSQL, Connection conn) throws SQLException {
        return stmt.executeQuery(procedureSQL);
    }

    public boolean isNULL(Object data) {
        return data == null;
    }

    public void notifyTriggerChange(Connection conn, Table table, TriggerAction action) {
    }

    public Object[] remoteProcedureCall(Connection conn, String procedureName) throws SQLException {
        ResultSet rs = null;
        Object[] ret = new Object[2];
        Object callStatement = null;
        Object resultSet = null;
        // Returns the call statement at index 0 and its result set at index 1. Both stay open, so
        // the caller must close them.
        callStatement = conn.prepareCall(procedureName,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        rs = ((CallableStatement) callStatement).executeQuery();
        ret[0] = callStatement;
        ret[1] = rs;
        return ret;
    }

}
