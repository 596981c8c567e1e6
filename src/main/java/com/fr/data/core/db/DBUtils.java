/*
 * Static JDBC helpers for writing and reading database data. applyColumnTypeValue binds one value
 * to a PreparedStatement parameter through the dialect's type handler, after routing nulls to an
 * Access-specific empty-string case or setNull. checkInColumnInformation runs a query or procedure
 * call and turns its result-set metadata into ColumnInformation, which checkInColumnNames and
 * checkInColumnTypeMap reduce to names or a name-to-type JSON map. getEmbeddedDB builds a
 * file-based HSQLDB connection under the environment path. commitConnections commits a map of
 * connections and, when one commit fails, rolls back and closes the rest.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.AccessDialect;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.EnvProvider;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.write.WriteSubmitException;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBUtils {
	/**
	 * Prefix of the ColumnMismatchException message thrown by applyColumnTypeValue; the
	 * destination column info string is appended directly after it.
	 */
	public static final String COLOMN_TYPE_PREFIX = "FR-Engine-Write_Column_Type_Mismatch";

    /**
     * Upper bound for logSize in getEmbeddedDB; larger values are lowered to 200.
     */
    private static final int DEFAULT_CACHE_LOG_SIZE = 200;
    /**
     * Equals java.sql.Types.LONGVARBINARY; it is checked only together with the Access dialect in
     * isProcessSpecialNull.
     */
    private static final int ACCESS_OLE = -4;

    private DBUtils() {
    }

    public static void applyColumnTypeValue(Dialect dialect, Connection conn,
                                             Table table, String columnName, Object dstColumnInfo,
                                             PreparedStatement pstmt, int columnIndex,
                                             int dstColumnType, Object columnValue) throws SQLException {
        // The message is built only when DEBUG is enabled, but it is written at info level.
        if (FRLogger.getLogger().isLoggable(FRLogLevel.DEBUG)) {
            FRLogger.getLogger().info("columnIndex:" + (columnIndex) +
                            "[" + dstColumnType + "]<--->columnValue:" +
                            GeneralUtils.objectToString(columnValue) +
                            "[" + ((columnValue == null) ? "NULL" : columnValue.getClass().getName()) + "]");
        }

        // Null means either what the dialect treats as null or Primitive.NULL. Neither null branch
        // consults a type handler.
        if (isNULL(columnValue, dialect)) {
            if(isProcessSpecialNull(pstmt, dstColumnType, columnIndex)){
                return;
            }
            pstmt.setNull(columnIndex, dstColumnType);
            return;
        }

        // The year conversion runs before the handler lookup, so the handler receives the year
        // value and not the original date.
        if (dialect.isYearData(conn, dstColumnType, table, columnName)) {
            // 年份类型的列只存入年份值
            columnValue = DateUtils.date2Year(columnValue);
        }

        // The handler is chosen by the destination SQL type code, not by the Java type of the
        // value.
        SQLTypeHandler typeHandler = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(dstColumnType));

        try {
            typeHandler.setValue(pstmt, columnIndex, columnValue, dstColumnType);
        } catch (ColumnMismatchException e) {
            // Callers see only the prefix followed by dstColumnInfo.toString(), so dstColumnInfo
            // must be non-null whenever a mismatch can occur.
            throw new ColumnMismatchException(COLOMN_TYPE_PREFIX
                    + dstColumnInfo.toString());
        }
    }

    private static boolean isProcessSpecialNull(PreparedStatement pstmt, int dstColumnType, int columnIndex) throws SQLException {
        // The dialect is detected from the statement's own connection. Both conditions must hold:
        // type -4 on a non-Access connection returns false and falls through to setNull.
        Connection conn = pstmt.getConnection();
        // Access java.sql.Types.LONGVARBINARY is ole type so we should set empty string
        if(dstColumnType == ACCESS_OLE && DialectFactory.generateDialect(conn) instanceof AccessDialect){
             pstmt.setString(columnIndex, "");
             return true;
        }
        return false;
    }

    public static boolean isNULL(Object columnData, Dialect dialect) {
        return dialect.isNULL(columnData) || ComparatorUtils.equals(Primitive.NULL, columnData);
    }

    /**
     * 简单实现SQL类型转化成FR类型的功能.
     *
     * @param columnType
     *            int SQL的Column类型
     * @return int FR的Column类型.
     */
    public static int getColumnFRType(int columnType) {
        // The groups are checked in a fixed order: string, number, null, stream, boolean. A type
        // code listed in several arrays maps to the first matching group, and a code in none of
        // them maps to FR_NULL.
        for (int i = 0; i < DBConstants.STRING_ARRAY.length; i++) {
            if (DBConstants.STRING_ARRAY[i] == columnType) {
                return DBConstants.FR_STRING;
            }
        }

        for (int i = 0; i < DBConstants.NUMBER_ARRAY.length; i++) {
            if (DBConstants.NUMBER_ARRAY[i] == columnType) {
                return DBConstants.FR_NUMBER;
            }
        }

        for (int i = 0; i < DBConstants.NULL_ARRAY.length; i++) {
            if (DBConstants.NULL_ARRAY[i] == columnType) {
                return DBConstants.FR_NULL;
            }
        }

        for (int i = 0; i < DBConstants.STREAM_ARRAY.length; i++) {
            if (DBConstants.STREAM_ARRAY[i] == columnType) {
                return DBConstants.FR_STREAM;
            }
        }

        for (int i = 0; i < DBConstants.BOOLEAN_ARRAY.length; i++) {
            if (DBConstants.BOOLEAN_ARRAY[i] == columnType) {
                return DBConstants.FR_BOOLEAN;
            }
        }

        return DBConstants.FR_NULL;
    }

    /**
     * Connection关闭.
     */
    public static void closeConnection(Connection conn) {
        try {
            // Connections that are already closed are skipped; close failures are logged and not
            // rethrown.
            if (conn != null && !conn.isClosed()) {
                conn.close();
                conn = null;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Statement关闭.
     */
    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 回滚操作. <br>
     * 数据库操作没有成功以后，回滚所有操作 <br>
     *
     * @param con 数据库连接
     */
    public static void rollback(Connection con) {

        if (con == null) {
            return;
        }
        try {
            // Rollback is attempted only on manual-commit connections; under autocommit the method
            // only logs.
            if (!con.getAutoCommit()) {
                con.rollback();
                FRLogger.getLogger().info("Rollback Successfully");
            } else {
                // connection is autoCommit, don't need rollback.
                FRLogger.getLogger().info("Failed to rollback because of the connection is autoCommit");
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(Inter.getLocText("FR-Engine_Data_Rollback_Failed"), e);
        }
    }

    public static String[] checkInColumnNames(Connection conn, Dialect dialect, String sqlStatement) {
        try {
            // On SQLException an empty array is returned, so callers cannot tell a failure from a
            // query with no columns.
            ColumnInformation[] columnInfos = checkInColumnInformation(conn, dialect, sqlStatement);
            String[] names = new String[columnInfos.length];
            for (int i = 0; i < columnInfos.length; i ++) {
                names[i] = columnInfos[i].getColumnName();
            }
            return names;
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new String[0];
        }
    }

    public static JSONObject checkInColumnTypeMap(Connection conn, Dialect dialect, String sqlStatement) {
        try {
            // Unlike checkInColumnNames, this catches every Exception and returns an empty
            // JSONObject on any failure.
            ColumnInformation[] columnInfos = checkInColumnInformation(conn, dialect, sqlStatement);
            JSONObject columns = new JSONObject();
            for (int i = 0; i < columnInfos.length; i++) {
                columns.put(columnInfos[i].getColumnName(), columnInfos[i].getColumnType());
            }
            return columns;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new JSONObject();
        }
    }

    /**
     * Returns a NameDatabaseConnection only when idInput equals a registered name whose connection
     * is non-null. If construction throws, the error is logged and the scan continues, ending in
     * null.
     */
    public static NameDatabaseConnection checkDBConnection(String idInput) {
        DatasourceManagerProvider ds = DatasourceManager.getProviderInstance();
        Iterator it = ds.getConnectionNameIterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            com.fr.data.impl.Connection con = ds.getConnection(id);
            if (con == null) {
                continue;
            }
            if (ComparatorUtils.equals(idInput, id)) {
                try {
                    return new NameDatabaseConnection(id);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * 得到SQL语句驱动的表的各个列的列信息
     * 
     * @return 返回SQL语句驱动的表的列信息, 序号从0开始
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, Dialect dialect, String sql) throws SQLException {
        if (conn == null) {
            throw new SQLException("Cannot connect to database!");
        }

        Statement stmt = null;
        ResultSet rs = null;
        try{
            // Procedure calls go through the dialect, whose result array holds the statement at
            // index 0 and the result set at index 1.
            if (isProcedure(sql)) {
                Object[] results = dialect.remoteProcedureCall(conn, sql);
                stmt = (Statement) results[0];
                rs = (ResultSet) results[1];
            } else {
                stmt = conn.createStatement();
                try {
                    // The dialect's column-probe SQL is tried first. If it throws anything, the
                    // statement is recreated and the original SQL is executed in full instead.
                    rs = stmt.executeQuery(dialect.createSQL4Columns(sql));
                } catch (Exception e) {
                    stmt.close();
                    stmt = conn.createStatement();
                    rs = stmt.executeQuery(sql);
                }
            }
        }catch (SQLException exp){
            if(rs != null){
                rs.close();
            }
            if(stmt != null){
                stmt.close();
            }
            throw exp;
        }

        // The metadata is copied fully into ColumnInformation before rs and stmt are closed.
        ResultSetMetaData rsmd = rs.getMetaData();
        ColumnInformation[] colInfos = checkInColumnInformationByMetaData(rsmd);

        rs.close();
        stmt.close();
        return colInfos;
    }


    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData rsmd) throws SQLException {
        // Empty charset names make changeCharset return each label unchanged.
        return checkInColumnInformationByMetaData(rsmd, "", "");
    }

    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData rsmd, String nc, String oc) throws SQLException {
        int size = rsmd.getColumnCount();
        ColumnInformation[] colInfos = new ColumnInformation[size];
        String col;
        for (int i = 0; i < size; i++) {
            // JDBC columns are 1-based while the returned array is 0-based, hence i + 1. Column
            // labels (aliases) are used rather than column names.
            col = changeCharset(rsmd.getColumnLabel(i + 1), nc, oc);
            colInfos[i] = new ColumnInformation(col, rsmd.getColumnType(i + 1), rsmd.getColumnTypeName(i + 1), rsmd.getPrecision(i + 1), rsmd.getScale(i + 1));
        }
        return colInfos;
    }

    public static String changeCharset(String string, String nc, String oc) {
        // Conversion runs only when both names are non-empty: the string is encoded with nc and
        // decoded with oc. An unsupported name is logged, and the input is returned unchanged.
        if (StringUtils.isEmpty(nc) || StringUtils.isEmpty(oc)) {
            return string;
        }
        try {
            if (oc != null && oc.length() > 0) {
                return new String(string.getBytes(nc), oc);
            } else {
                return new String(string.getBytes(nc));
            }
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return string;
        }
    }

    public static boolean isProcedure(String sql) {
        if (sql == null) {
            return false;
        }
        // Only space characters are removed and case is ignored, so "{ call p(?)}" and "{? = call
        // f}" both match, while a call written without the opening brace does not.
        String ssql = sql.replaceAll(" ", ""); // 去掉中间所有的空格
        ssql = ssql.toUpperCase();
        return ssql.startsWith("{CALL") || ssql.startsWith("{?=CALL");
    }

    /**
     * 判断表名是否有重复项
     *
     * @param dc 数据库连接
     * @param tableName 表的名字
     * @return  true代表存在,false代表不存在
     */
    public static boolean isExsitedTable(com.fr.data.impl.Connection dc, String tableName) {
        try {
            EnvProvider dp = GeneralContext.getEnvProvider();
            // Names are compared case-insensitively. Any failure, including a null tableName, is
            // logged at info level and reported as false.
            TableProcedure[] tables = (TableProcedure[]) dp.getTableProcedure(dc, "TABLE", null);
            for(TableProcedure table : tables){
                if (tableName.equalsIgnoreCase(table.getName())) {
                    return true;
                }
            }
            return false;
        } catch(Exception e){
            FRLogger.getLogger().info(e.getMessage());
            return false;
        }
    }
    
    /**
     * 刷新数据库连接
     */
	public static void refreshDatabase() {
	    // Each JDBC or JNDI connection is replaced under the same name by a new object. A JDBC
	    // replacement carries only driver, URL, user and password; a JNDI replacement carries only
	    // the context table, JNDI name and the two charset names. Other connection kinds are left
	    // in place.
	    DatasourceManagerProvider dm = DatasourceManager.getProviderInstance();
		Iterator it = dm.getConnectionNameIterator();
		String connectionName = "";
		com.fr.data.impl.Connection con = null;
		while(it.hasNext()){
			connectionName = (String)it.next();
			con = dm.getConnection(connectionName);
			if(con instanceof JDBCDatabaseConnection){
				JDBCDatabaseConnection newCon = new JDBCDatabaseConnection();
				String driver = ((JDBCDatabaseConnection)con).getDriver();
				String url = ((JDBCDatabaseConnection)con).getURL();
				String user = ((JDBCDatabaseConnection)con).getUser();
				String password = ((JDBCDatabaseConnection)con).getPassword();
				newCon.setDriver(driver);
				newCon.setURL(url);
				newCon.setUser(user);
				newCon.setPassword(password);
				
				dm.putConnection(connectionName, newCon);
			}
			else if(con instanceof JNDIDatabaseConnection){
				JNDIDatabaseConnection newCon = new JNDIDatabaseConnection();
				Hashtable hash = ((JNDIDatabaseConnection)con).getContextHashtable();
				String JNDIName = ((JNDIDatabaseConnection)con).getJNDIName();
                String nc = ((JNDIDatabaseConnection)con).getNewCharsetName();
                String oc = ((JNDIDatabaseConnection)con).getOriginalCharsetName();
				newCon.setContextHashtable(hash);
				newCon.setJNDIName(JNDIName);
                newCon.setNewCharsetName(nc);
                newCon.setOriginalCharsetName(oc);
				dm.putConnection(connectionName, newCon);
			}
		}
	}

	/**
	 * 内置数据库连接<br/>
	 * 数据库的数据文件存放在EnvProvider.getPath()路径下以数据库名字命名的文件夹中<br/><br/>
	 *
	 * 内置的数据库文件名, 也即数据源的连接名称, 这个名字必须是唯一不重复的, 否则可能出现数据不一致<br/><br/>
	 *
	 * @param dbName 数据库名字,应该在项目里取唯一的名字
	 * @param logSize    内置数据库的日志大小
	 * @return  返回连接
	 */
	public static JDBCDatabaseConnection getEmbeddedDB(String dbName, int logSize) {

		  // emb:jdbc:hsqldb:file:<path>/<dbName>/db
		 Map params = new HashMap();
		 // These properties are appended to the URL by the four-argument overload as ";key=value"
		 // pairs.
		 params.put("hsqldb.cache_size_scale", new Integer(8));
		 params.put("hsqldb.cache_scale", new Integer(8));
		 params.put("hsqldb.cache_file_scale", new Integer(8));

		 // 使用 cached 方式
		 params.put("hsqldb.default_table_type", "cached");

		 params.put("hsqldb.applog", new Integer(0));

         // Pool settings: 10 initial, up to 100 active, between 10 and 30 idle, and a max wait of
         // 5000.
         DBCPConnectionPoolAttr dbcpAttr = new DBCPConnectionPoolAttr();
         dbcpAttr.setInitialSize(10);
         dbcpAttr.setMaxActive(100);
         dbcpAttr.setMaxIdle(30);
         dbcpAttr.setMinIdle(10);
         dbcpAttr.setMaxWait(5000);
         
         return getEmbeddedDB(dbName, params, logSize, dbcpAttr);
	}
	
	/**
	 * 内置数据库连接<br/>
	 * <br/><br/>
	 * @param dbName    连接名称
	 * @param params 参数
	 * @param   logSize    日志大小
     * @param   dbcpAttr   连接池属性
	 * @return  jdbc
	 */
	public static JDBCDatabaseConnection getEmbeddedDB(String dbName, Map params, int logSize, DBCPConnectionPoolAttr dbcpAttr) {
		// This runs first, so that on pack deployments the seed files are copied before the URL
		// points at that folder.
		String pathName = dealWithDBPath(dbName);
		
		// For example, dbName "logdb" under environment path /env gives
		// emb:jdbc:hsqldb:file:/env/logdb/db. The properties then follow in HashMap iteration
		// order, such as ;hsqldb.default_table_type=cached;.
		String url = "emb:jdbc:hsqldb:file:" + StableUtils.pathJoin(pathName, dbName, "db");
		
		if (params != null){
			StringBuffer sb = new StringBuffer(";");
			Set set = params.entrySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
			}
			url = url + sb.toString();
		}
		
		JDBCDatabaseConnection dbc = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", url, "sa", "");
        dbc.setDbcpAttr(dbcpAttr);
        
        Connection conn = null;
        try{

			// 日志大小限制在 1 到 DEFAULT_CACHE_LOG_SIZE 之间
			if (logSize <= 0){
				// Example: 0 becomes 1, 500 becomes 200, and 50 is kept.
				logSize = 1;
			} else if (logSize > DEFAULT_CACHE_LOG_SIZE){
				logSize = DEFAULT_CACHE_LOG_SIZE;
			}

        	// A connection is opened here only to apply SET LOGSIZE. Any failure becomes a
        	// RuntimeException, and the finally block closes the connection in every case.
        	conn = dbc.createConnection();

        	StringBuffer sb = new StringBuffer("SET LOGSIZE ");
			sb.append(logSize);

        	(conn.createStatement()).execute(sb.toString());
        
        } catch(Exception e){
        	 
			throw new RuntimeException("CREATE EMB-DB: SET LOGSIZE FAILED!", e);
        } finally{
        	closeConnection(conn);
        }
        
        return dbc;
	}

    /**
     * 默认在EnvProvider路径下
     * @param dbName 数据库路径名
     * @return 数据库所在的路径
     */
    private static String dealWithDBPath(String dbName) {
        EnvProvider dp = GeneralContext.getEnvProvider();

        // Without an environment provider, an empty base path goes into the URL.
        if( dp == null ){
            return "";
        }
         
		if (dp.isPackDeploy()) {
			try {
				String path = StableUtils.pathJoin(dp.getPath(), dbName);
				File packFile = new File(path);
				// db.data and db.script are copied from the deployment package only when the
				// folder is missing. Copy errors are logged, and the provider path is still
				// returned.
				if (!packFile.exists()) {	// 如果不存在资源文件夹, 则需要复制.
					InputStream in = dp.readBean("db.data", dbName);
					IOUtils.copy(in, "db.data", packFile);
					in = dp.readBean("db.script", dbName);
					IOUtils.copy(in, "db.script", packFile);
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return dp.getPath();
    }

	/**
	 * A null or empty map does nothing.
	 */
	public static void commitConnections(Map<String, Connection> conns) throws WriteSubmitException  {
        if(conns == null) {
            return;
        }
        
        if(conns.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, Connection>> itor = conns.entrySet().iterator();
        while(itor.hasNext()) {
            Map.Entry<String, Connection> entry = itor.next();
            Connection conn = entry.getValue();
            
            try {
                // Connections are handled in map iteration order. Closed ones are skipped, and
                // each one is closed in finally whether or not its commit succeeds.
                if(conn != null && !conn.isClosed()) {
                    try {
                        if(!conn.getAutoCommit()){
                            conn.commit();
                        }
                    } catch (SQLException se) {
                        // On a failed commit, the failing connection and every connection not yet
                        // visited are rolled back and closed, and WriteSubmitException ends the
                        // loop. Connections committed earlier stay committed.
                        rollback(conn);
                        while(itor.hasNext()) {
                            Map.Entry<String, Connection> en = itor.next();
                            Connection other = en.getValue();
                            rollback(other);
                            closeConnection(other);
                        }
                        throw new WriteSubmitException("Could not commit to Database : " + entry.getKey() + "\n" + se.getMessage(), se);
                    }
                }
            } catch (SQLException e) {
                // An SQLException from isClosed is only logged, and the loop moves on to the next
                // connection.
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                closeConnection(conn);
            }
        }
    }
}
