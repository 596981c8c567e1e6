/*
 * Supplies Oracle-specific SQL and JDBC behaviour to the dialect layer: double-quoted identifiers,
 * JDBC-to-Oracle column type mapping, ROWNUM-based paging queries, and lookups of tables, stored
 * procedures, arguments and comments in Oracle data-dictionary views. Auto-increment support keeps
 * per-instance state: createSequence records the sequence, table and column names, and
 * createTrigger later reads them to build a before-insert trigger, so createSequence must run
 * first on the same instance. notifyTriggerChange disables or enables a table's triggers and, on
 * enable, first realigns the table's sequence to the current maximum id. remoteProcedureCall
 * registers output parameters, runs the call and returns the statement together with the cursor
 * result set.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.DBTimestampTypeHandler;
import com.fr.data.core.db.handler.DialectSQLTypeHandlerFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;

/**
 * dialect for oracle
 *
 */

public class OracleDialect extends AbstractDialect {

    /**
     * A single static factory is shared by every OracleDialect and returned by
     * buildSQLTypeHandlerFactory. The static block registers DBTimestampTypeHandler for Types.DATE
     * on it, and because the field is public, any later register call is seen by all instances.
     */
    public static DialectSQLTypeHandlerFactory oracleDialectSQLTypeHandlerFactory = new DialectSQLTypeHandlerFactory();
    /**
     * Extra capacity added to the SQL length when sizing the buffer in getLimitString, so the
     * wrapping text usually fits without the buffer growing.
     */
    private static final int EXPRESSION_PADDING = 100;
    /**
     * Upper bound applied only to VARCHAR2 lengths in columnType2SQL.
     */
    private static int MAXIMUMSIZE = 4000;
    /**
     * Returned unchanged by getFetchSize.
     */
    private int oracleFetchSize = 1024;
    /**
     * This field and the two below are empty until createOracleSequence fills them. createTrigger
     * reads them and does nothing while sequenceName is blank.
     */
    private String sequenceName = "";
    private String table = "";
    private String column = "";

    /**
     * Filled lazily by initSequenceProperties, which maps a table name to a sequence name. The
     * flag below records that loading was attempted, whether or not it succeeded.
     */
    private static Properties sequenceProperties;
    private static boolean isInitSequenceProperties = false;

    static {
        oracleDialectSQLTypeHandlerFactory.register(Types.DATE, new DBTimestampTypeHandler());
    }

    /**
     * Sets the inherited quote characters to double quotes, which makes Oracle treat quoted
     * identifiers case-sensitively.
     */
    public OracleDialect() {
        left_quote = "\"";
        right_quote = "\"";
    }

    public int getFetchSize() {
        return oracleFetchSize;
    }

    /**
     * Any SQLException from creating the sequence is logged, not thrown, and the given value is
     * returned as is in every case.
     */
    public String createSequence(Connection connection, String tableName, String columnName, String value) {
        try {
            createOracleSequence(connection, tableName, columnName);
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return value;
    }

    private void createOracleSequence(Connection connection, String table, String column) throws SQLException {
        // Expects a quoted table name and strips its first and last characters: "\"orders\"" gives
        // ORDERS_SEQ. The fields are set before the drop and create run, so createTrigger uses
        // these names even if the create then fails.
        String sequenceName = (table.substring(1, table.length() - 1) + "_seq").toUpperCase();
        this.sequenceName = sequenceName;
        this.table = table;
        this.column = column;
        Statement st = connection.createStatement();
        // The old sequence is dropped so the new one restarts at 1. A failed drop, such as when no
        // sequence exists yet, is ignored and only closes the statement.
        String dropSQL = "drop sequence " + sequenceName.toUpperCase();
        try {
            st.execute(dropSQL);
            st.close();
        } catch (Exception e) {
            st.close();
        }

        // With cycle, the sequence wraps back to minvalue 0 after reaching maxvalue, and nocache
        // makes each value come straight from the database.
        String sql = "create sequence " + sequenceName + " start with 1 increment by 1 minvalue 0 maxvalue 999999999999 cycle nocache";
        PreparedStatement ps = connection.prepareStatement(sql);
        ps.execute();
        ps.close();
    }

    /**
     * Strips one pair of surrounding quotes and then quotes both names again, so "\"ORDERS\"" with
     * refField id gives SELECT MAX("id") FROM "ORDERS". An unquoted name gets quoted the same way.
     */
    public static String getOravleIncCURRValue(String tableName, String refField) {
        if (tableName.startsWith("\"") && tableName.endsWith("\"")) {
            tableName = tableName.substring(1, tableName.length() - 1);
        }
        String identitySelectString = "SELECT MAX(\"" + refField + "\") FROM \"" + tableName + "\"";
        return identitySelectString;
    }

    /**
     * Returns null when the table has no entry or the properties file could not be read.
     */
    private static String getSequenceByTable(String tableName) {
        initSequenceProperties();
        return sequenceProperties.getProperty(tableName);
    }

    /**
     * The first check skips the lock once loading has been done, and the second check inside the
     * lock stops two threads from both loading. A missing file or a failed load still sets the
     * flag, leaving an empty Properties that is never reloaded.
     */
    private static void initSequenceProperties() {
        if (isInitSequenceProperties) {
            return;
        }
        synchronized (OracleDialect.class) {
            if (isInitSequenceProperties) {
                return;
            }
            sequenceProperties = new Properties();
            try {
                InputStream resource = GeneralContext.getEnvProvider().readBean("sequence.properties", "resources");
                if (resource != null) {
                    sequenceProperties.load(resource);
                }
            } catch (Exception ex) {

            }
            isInitSequenceProperties = true;
        }
    }

    /**
     * refFieldType plays no part; the query is the same MAX select used for any type.
     */
    public String getIdentitySelectString(String tableName, String refField, int refFieldType) throws Exception {
        return getOravleIncCURRValue(tableName, refField);
    }

    public String column2SQL4WhereSQL(String columnName, int index) {
        // Only index 1 wraps the quoted column in trim(), giving trim("name"); every other index
        // gets the plain quoted column.
        return index == 1 ? "trim(" + column2SQL(columnName) + ")" : column2SQL(columnName);
    }

    /**
     * Works only after createOracleSequence has run on this same instance, since it builds the
     * trigger from the table, column and sequence recorded there.
     */
    public void createTrigger(Connection con) {
        //根据 sequeneName 判断当前是否有序列
        if (StringUtils.isBlank(sequenceName)) {
            return;
        }
        // The trigger name is the table name without its outer quote characters plus "Tg". For
        // table "\"ORDERS\"", column ID and sequence ORDERS_SEQ this builds: create or replace
        // trigger ORDERSTg before insert on "ORDERS" for each row begin select ORDERS_SEQ.nextval
        // into :new.ID from dual; end;
        String triggerName = table.substring(1, table.length() - 1) + "Tg";
        StringBuffer sb = new StringBuffer();
        String columnDec = column;
        sb.append("create or replace trigger ").append(triggerName).append(" before insert on ").append(table)
                .append(" for each row begin select ").append(sequenceName).append(".nextval into :new.").append(columnDec)
                .append(" from dual; end;");

        executeTrigger(con, sb);

    }

    /**
     * Runs the built DDL and never throws. A SQLException is logged and the statement is still
     * closed, and any failure while closing is logged as well.
     */
    private void executeTrigger(Connection con, StringBuffer sb) {
        Statement st = null;
        try {
            st = con.createStatement();
            st.execute(sb.toString());
            st.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e1) {
                    FRLogger.getLogger().error(e1.getMessage(), e1);
                }
            }
        }

    }

    public String columnType2SQL(int columnType, String length) {
        // length must parse as an integer for every column type, even those that ignore it;
        // otherwise a NumberFormatException is thrown.
        int len = Integer.valueOf(length);
        // only VARCHAR2 is capped at the maximum size
        String varcharLength = length;
        // Only the VARCHAR branch uses the capped value. VARCHAR with "5000" gives VARCHAR2(4000),
        // but CHAR with "5000" stays CHAR(5000).
        if (len > MAXIMUMSIZE) {
            varcharLength = MAXIMUMSIZE + "";
        }

        switch (columnType) {
            case Types.BINARY:
                return "RAW(" + length + ")";
            case Types.BIGINT:
                return "NUMBER";
            case Types.BOOLEAN:
                return "NUMBER(1,0)";
            case Types.BIT:
                return "VARCHAR2(1)";
            case Types.CHAR:
                return "CHAR(" + length + ")";
            case Types.OTHER:
                return "NCLOB";
            case Types.DECIMAL:
                return "NUMBER";
            case Types.DOUBLE:
                return "NUMBER";
            case Types.FLOAT:
                return "NUMBER";
            case Types.INTEGER:
                return "NUMBER";
            case Types.NUMERIC:
                return "NUMBER";
            case Types.REAL:
                return "NUMBER";
            case Types.SMALLINT:
                return "NUMBER";
            case Types.VARCHAR:
                return "VARCHAR2(" + varcharLength + ")";
            case Types.TINYINT:
                return "NUMBER";
            case Types.VARBINARY:
                return "RAW(" + length + ")";
            case Types.LONGVARCHAR:
                return "LONG";
            case Types.LONGVARBINARY:
                return "LONG RAW";
            default:
                // Types without an Oracle-specific case fall back to the generic type name lookup.
                return TypeUtils.getTypeName(columnType);
        }
    }

    /**
     * Reads Oracle's USER pseudo-column. If more than one row were returned, the last one would
     * win. On any failure only the message is logged and "" is returned.
     */
    public static String getOracleCurrentUserSchema(Connection connection) {
        String sql = "select user from dual";
        String userName = "";
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                userName = rs.getString("user");
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return userName;
    }

    /*
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeValue(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal: O'Brien becomes
        // O''Brien. null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private String getOracleSQL(String schema) {
        String oracleSQL = "select owner,table_name from all_tables";

        // With a blank schema there is no owner filter, so every table visible to the current user
        // is listed, whatever its owner.
        if (StringUtils.isNotBlank(schema)) {
            oracleSQL += " where owner='" + escapeValue(schema) + "'";
        }
        return oracleSQL;
    }

    @Override
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection datasource, Connection conn,
                                              String schema, boolean containProcedure) throws Exception {
        List tableProcedureList = new ArrayList();
        String currentSchema = getOracleCurrentUserSchema(conn);
        // When procedures are not requested, only the current user's own schema yields tables; any
        // other schema gives an empty array without querying.
        if (!containProcedure && !ComparatorUtils.equals(currentSchema, schema)) {
            return new TableProcedure[0];
        }
        PreparedStatement ps = conn.prepareStatement(getOracleSQL(schema));
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // Each table name goes through the inherited processCharsetDB2Server conversion before
            // it is wrapped, and the entry is typed "TABLE".
            tableProcedureList.add(new TableProcedure(
                    rs.getString("owner"), processCharsetDB2Server(rs.getString("table_name"), datasource), "TABLE", this
            ));
        }
        rs.close();
        ps.close();
        return (TableProcedure[]) tableProcedureList.toArray(new TableProcedure[tableProcedureList.size()]);
    }

    /**
     * Procedures are listed only when the schema equals the connected user, because user_source
     * holds just that user's objects.
     */
    public TableProcedure[] getProcedureList(Connection conn, ResultSet rs, String dbName, String schema) {
        String currentSchema = getOracleCurrentUserSchema(conn);
        if (!ComparatorUtils.equals(currentSchema, schema)) {
            return new TableProcedure[0];
        }
        return getUserStoreProcedure(conn, schema);
    }

    private TableProcedure[] getUserStoreProcedure(Connection conn, String owern) {
        List tableProcedureList = new ArrayList();
        // distinct is needed because user_source has one row per source line. Each package is
        // expanded into its member procedures, while a standalone procedure is added directly
        // under the given owner.
        String sql = "select distinct name, type from user_source where type in ('PACKAGE','PROCEDURE')";
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String name = rs.getString("name");

                if (ComparatorUtils.equals("PACKAGE", rs.getString("type"))) {
                    dealPackageStoreProcedure(tableProcedureList, conn.getMetaData(), owern, name);//获取package下的存储过程
                } else {
                    tableProcedureList.add(new TableProcedure(owern, name, "PROCEDURE", this));
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException e) {
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        }

        return (TableProcedure[]) tableProcedureList.toArray(new TableProcedure[tableProcedureList.size()]);
    }

    /**
     * Passes the package name as the catalog argument and the owner as the schema pattern,
     * matching every procedure name. JDBC result columns 1, 2 and 3 are the catalog, schema and
     * procedure name.
     */
    private void dealPackageStoreProcedure(List tableProcedureList, DatabaseMetaData metaData, String owern, String catalog) {
        ResultSet procedures = null;

        try {
            procedures = metaData.getProcedures(catalog, owern, "%");
            while (procedures.next()) {
                String procedureName = procedures.getString(3);
                // Cuts an overload suffix after the last ';', so "GET_DATA;1" becomes "GET_DATA".
                // A name that starts with ';' is kept whole because index must be above 0.
                int index = procedureName.lastIndexOf(";");
                if (index > 0) {
                    procedureName = procedureName.substring(0, index);
                }
                String cata = procedures.getString(1);
                // The package name is prefixed to the procedure name, so catalog PKG and procedure
                // GET_DATA give PKG.GET_DATA.
                String longProcedureName = cata + "." + procedureName;
                tableProcedureList.add(new TableProcedure(procedures.getString(2), longProcedureName, "PROCEDURE", this));
            }
            procedures.close();
        } catch (SQLException e) {
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
    }

    /**
     * A trailing " for update", matched without regard to case after trimming, is taken off the
     * query and re-appended outside the paging wrapper. Inner rownum bounds the end and outer
     * rownum_ bounds the start: start 20 and limit 10 give rownum <= 30 and rownum_ > 20, which
     * are rows 21 to 30.
     */
    public String getLimitString(String sql, int start, int limit) {

        String trimmedSQL = sql.trim();
        boolean isForUpdate = false;

        String forUpdate = " for update";
        if (trimmedSQL.toLowerCase().endsWith(forUpdate)) {
            trimmedSQL = trimmedSQL.substring(0, trimmedSQL.length() - forUpdate.length());
            isForUpdate = true;
        }

        // Add the selection into the subselect
        StringBuffer sb = new StringBuffer(trimmedSQL.length() + EXPRESSION_PADDING);
        sb.append("select * from ( select row_.*, rownum rownum_ from ( ");
        sb.append(trimmedSQL);
        sb.append(" ) row_ where rownum <= "
                + (start + limit) + ") where rownum_ > " + start);

        if (isForUpdate) {
            sb.append(" for update");
        }

        return sb.toString();
    }

    /**
     * Names the Oracle-specific Quartz job-store delegate that goes with the key returned by
     * quartzDelegateKey.
     */
    public String quartzDelegateClass() {
        return "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
    }

    /*
    * 覆盖此方法。配置定时调度的默认的代理类
    */
    public String quartzDelegateKey() {
        return "org.quartz.jobStore.driverDelegateClass";
    }

    public String defaultValidationQuery(Connection connection) {
        // dual always has exactly one row, so this query is a cheap connection check.
        return "select 1 from dual";
    }

    /**
     * Builds one parameter per user_arguments row in declared position order. index counts rows
     * from 1 and is used only for fallback names such as storeParameter1.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedure, String characterEncoding) {


        List spps = new ArrayList();
        String sql = getProcedureParametersSql(storeProcedure);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            int index = 0;
            while (rs.next()) {
                index++;
                String name = rs.getString("argument_name");
                String dataType = rs.getString("Data_type");
                String inOut = rs.getString("in_out");
                String plsType = rs.getString("pls_type");
                // 游标参数按 Data_type 识别，其余按 pls_type 转换
                if (dataType == null) {
                    // A null Data_type is replaced with "" so the toUpperCase checks below cannot
                    // fail.
                    dataType = "";
                }
                int parameterType;
                if (dataType.toUpperCase().indexOf("CURSOR") > -1) {
                    // Cursor arguments get -10, the same cursor type code that remoteProcedureCall
                    // registers for its output parameters.
                    parameterType = -10;
                } else {
                    parameterType = sql2ColumnTypeForProcedure(plsType);
                }
                StoreProcedureParameter spp = null;
                // Any data type containing VARCHAR, such as VARCHAR2 or NVARCHAR2, carries the
                // character encoding, but only when a non-empty one was given.
                if (dataType.toUpperCase().indexOf("VARCHAR") != -1 && StringUtils.isNotEmpty(characterEncoding)) {
                    // Rows without an argument name, such as a function's return value, get the
                    // name storeParameter plus the row index.
                    spp = new StoreProcedureParameter(name == null ? "storeParameter" + index : name, characterEncoding,
                            sql2ParameterType(inOut), parameterType);
                } else {
                    spp = new StoreProcedureParameter(name == null ? "storeParameter" + index : name, sql2ParameterType(inOut),
                            parameterType);
                }
                spps.add(spp);
            }
        } catch (SQLException e) {
            // On a SQLException the parameters gathered so far are still returned after logging.
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }
        return (StoreProcedureParameter[]) spps.toArray(new StoreProcedureParameter[spps.size()]);
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        return oracleDialectSQLTypeHandlerFactory;
    }

    public String getProcedureParametersSql(String storeProcedure) {
        String sql = "";
        // Splits on dots. A three-part name such as SCOTT.PKG.PROC is read as schema, package and
        // procedure. Any other count uses only the last part as a standalone object, so FN or
        // SCOTT.FN both query OBJECT_NAME='FN' with no package.
        String[] packageAndProcdure = storeProcedure.split("\\.");
        //如果是oracle packages
        if (packageAndProcdure.length == 3) {
            String packageName = packageAndProcdure[1];
            String procedureName = packageAndProcdure[2];
            sql = "select argument_name, Data_type, in_out, pls_type from sys.user_arguments WHERE OBJECT_NAME='"
                    + escapeValue(procedureName) + "' and PACKAGE_NAME='" + escapeValue(packageName) + "' order by position";
        } else {//oracle function
            String packageName = packageAndProcdure[packageAndProcdure.length - 1];
            sql = "select argument_name, Data_type, in_out, pls_type from sys.user_arguments WHERE OBJECT_NAME='"
                    + escapeValue(packageName) + "' and PACKAGE_NAME is null order by position";
        }
        return sql;
    }

    /**
     * Returns "" both when the table has no comment row and when the query fails. A non-blank
     * dbLink makes the view read all_tab_comments@link.
     */
    public String getTableCommentName(Connection conn, String tableName, String owner, String dbLink) {
        Statement st = null;
        ResultSet rs = null;

        try {
            st = conn.createStatement();
            rs = st.executeQuery("select comments as table_comment from all_tab_comments"
                    + getDBLinkValue(dbLink) + " where table_name = '" + escapeValue(tableName) + "' and owner = '"
                    + escapeValue(owner) + "'");
            if (rs.next()) {
                return rs.getString("table_comment");
            }
            return "";
        } catch (SQLException e) {
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
    }

    public static String getDBLinkValue(String dbLink) {
        // A blank link gives "", and "remote" gives "@remote", which is appended directly after a
        // table or view name.
        return StringUtils.isBlank(dbLink) ? "" : "@" + dbLink;
    }

    private String getTableInfoString(String schema, String tableName, String dbLink) {
        Table table = new Table(schema, tableName);
        // where 1=2 returns no rows but still yields result-set metadata describing every column.
        String tableInfoString = "select * from " + table2SQL(table) + getDBLinkValue(dbLink) + " where 1=2";
        return tableInfoString;
    }

    private static String getTablePrimayKeyString(String schema, String tableName, String dbLink) {
        // Joins constraints to their columns by constraint name and keeps only primary-key ('P')
        // columns of the given owner and table, with every dictionary view read through the same
        // db link.
        return "select col.column_name from all_constraints"
                + getDBLinkValue(dbLink) + " con, all_cons_columns"
                + getDBLinkValue(dbLink) + " col where con.constraint_name = col.constraint_name  and col.owner = '"
                + escapeValue(schema)
                + "' and con.constraint_type='P' and col.table_name= '"
                + escapeValue(tableName) + "'";
    }

    /**
     * Each column becomes a map with column_name, column_type, column_size and column_key. Any
     * exception is logged and null is returned instead of a list.
     */
    private List getDBLinkTableFieldsInfo(Connection conn, String tableName, String owner, String dbLink) {
        Statement st = null;
        ResultSet DBLinkTableInfor = null;
        ResultSet tabelInfoRs = null;

        try {
            st = conn.createStatement();
            Set tablePrimayKeySet = new HashSet();
            DBLinkTableInfor = st.executeQuery(getTablePrimayKeyString(owner, tableName, dbLink));
            String columnName = null;
            while (DBLinkTableInfor.next()) {
                columnName = DBLinkTableInfor.getString("COLUMN_NAME");
                tablePrimayKeySet.add(columnName);
            }
            Map tableFieldsInforMap = null;
            // The same Statement is reused, and running a new query closes its previous result
            // set, so the primary-key rows are all read into the set first.
            tabelInfoRs = st.executeQuery(getTableInfoString(owner, tableName, dbLink));
            ResultSetMetaData resultsetMetaData = tabelInfoRs.getMetaData();
            int columnCount = resultsetMetaData.getColumnCount();
            List tableFieldsInfors = new ArrayList();
            for (int i = 0; i < columnCount; i++) {
                tableFieldsInforMap = new HashMap();
                columnName = resultsetMetaData.getColumnLabel(i + 1);
                tableFieldsInforMap.put("column_name", columnName);
                tableFieldsInforMap.put("column_type", new Integer(resultsetMetaData.getColumnType(i + 1)));
                tableFieldsInforMap.put("column_size", new Integer(resultsetMetaData.getColumnDisplaySize(i + 1)));
                // column_key is a Boolean taken from an exact match of the column label against
                // the primary-key names.
                tableFieldsInforMap.put("column_key", tablePrimayKeySet.contains(columnName));
                tableFieldsInfors.add(tableFieldsInforMap);
                int scale = resultsetMetaData.getScale(i + 1);
            }
            return tableFieldsInfors;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(DBLinkTableInfor);
            DBUtils.closeResultSet(tabelInfoRs);
            DBUtils.closeStatement(st);
        }
        return null;
    }


    /*
     * 设置oracle 表的字段注释
     */
    public List getTableFieldsInfor(Connection conn, String tableName, String owner, String dbLink) {
        List tableFieldsInfor = null;
        // Without a db link the inherited metadata lookup is used; with one, the fields come from
        // a remote empty select plus remote constraint views.
        if (StringUtils.isBlank(dbLink)) {
            tableFieldsInfor = super.getTableFieldsInfor(conn, tableName, owner, dbLink);
        } else {
            tableFieldsInfor = getDBLinkTableFieldsInfo(conn, tableName, owner, dbLink);
        }

        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            rs = st.executeQuery("select column_name, comments as column_comment from all_col_comments"
                    + getDBLinkValue(dbLink) + " where OWNER = '" + escapeValue(owner)
                    + "' and table_name ='" + escapeValue(tableName) + "'");
            Map columnCommentNameMap = new HashMap();
            while (rs.next()) {
                String commentColumnName = rs.getString("COLUMN_NAME");
                String commentName = rs.getString("COLUMN_COMMENT");
                columnCommentNameMap.put(commentColumnName, commentName);
            }
            // Adds column_comment only to columns that have a row in all_col_comments, matched by
            // exact column name; other maps are left without the key.
            for (Iterator iterator = tableFieldsInfor.iterator(); iterator.hasNext(); ) {
                Map tableFieldsInforMap = (Map) iterator.next();
                String column_name = (String) tableFieldsInforMap.get("column_name");
                if (columnCommentNameMap.containsKey(column_name)) {
                    tableFieldsInforMap.put("column_comment", columnCommentNameMap.get(column_name));
                }
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(st);
        }
        return tableFieldsInfor;
    }

    /**
     * Returns the standalone procedure's source, one row per line in order. getValueName names
     * TEXT as the column holding each line.
     */
    protected String getProcedureSql(String storeProcedureName) {
        return "SELECT * FROM SYS.user_source WHERE NAME = '" + escapeValue(storeProcedureName) + "' AND TYPE = 'PROCEDURE' ORDER BY NAME, LINE";
    }

    /**
     * Reads the package body source by name in line order; the schema argument does not enter the
     * query.
     */
    protected String getProcedureSql(String storeProcedureName, String schema) {
        return "SELECT * FROM SYS.user_source WHERE NAME = '" + escapeValue(storeProcedureName) + "' AND TYPE = 'PACKAGE BODY' ORDER BY LINE";
    }

    protected String getValueName() {
        return "TEXT";
    }

    /**
     * Skips the first startRow rows by numbering them with ROWNUM in a subquery and filtering on
     * that number, with no upper bound. Columns {A,B} and startRow 5 give: select A,B from (
     * SELECT ROWNUM no, A,B FROM <table> ) where no >5. The passed statement's fetch size is set
     * to 2000 before the charset-processed query runs.
     */
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection connection, Connection underLineConnection, Statement statement,
                                          String[] columnNames, String schema, String tableName, String dbLink, long startRow) throws SQLException {
        /**
         * 例如查询出所有单元格数间在6-10间的单元格：
         * 
         *    SELECT no, id, text
         *    FROM (
         *      SELECT ROWNUM no, id, text
         *      FROM fr_dao_datamodel
         *    )
         *    WHERE no > 5
         *    
         *    返回: 
         *    no | id |       text
         *     6 |  7 | CmsBlockDao
         *     7 |  8 | CmsBlockDao
         *     8 |  9 | CmsBlockDao
         *     9 | 10 | CmsBlockDao
         *    10 | 11 | TableDataDAO
         */
        Table table = new Table(schema, tableName);
        String columns = StringUtils.join(",", columnNames);
        String limitSQL = "select " + columns + " from ( SELECT ROWNUM no, " + columns + " FROM " + table2SQL(table) + getDBLinkValue(dbLink) + " ) where no >" + startRow;
        statement.setFetchSize(2000);
        return statement.executeQuery(processCharset(limitSQL, connection));
    }

    @Override
    public Statement createLimitUseStatement(java.sql.Connection connection) throws SQLException {
        // Forward-only, read-only statements are all the limit queries need, since they only read
        // ahead once.
        return connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Same scheme as createLimitSQL's table variant, but wraps an arbitrary query aliased t,
     * returning only rows numbered above startRow.
     */
    public String createLimitSQL(String querySQL, String[] columnNames, long startRow) {
        String columns = StringUtils.join(",", columnNames);
        String limitSQL = "select " + columns + " from (select ROWNUM no," + columns + " from (" + querySQL
                + ") t) where no >" + startRow;
        return limitSQL;
    }

    public String getSpecificRowSql(String sql, int rowNumber) {
        // rownum is 1-based, so rowNumber 1 picks the first row of the query's own order.
        return "select * from (select t.*, rownum rk from(" + sql + ") t) where rk = " + rowNumber;
    }

    public String getRowRangeSql(String sql, int from, int to, String[] fields) {
        String columns = "select ";
        if (fields == null || fields.length == 0) {
            columns += "*";
        } else {
            columns += StableUtils.join(fields, ",");
        }
        // from is exclusive and to is inclusive: from 10 and to 20 give raak > 10 and raak < 21,
        // rows 11 to 20. Null or empty fields select every column.
        return columns + " from (select t.*, rownum raak from(" + sql + ") t) where raak > " + from + " and raak < " + (to + 1);
    }

    public String getTopNRowSql(int n, Table table) {
        // Without an ORDER BY, which n rows come back is up to the database.
        return "select * from " + table2SQL(table) + " where rownum <= " + n;
    }

    public boolean isNULL(Object value) {
        // Empty text also counts as null, but whitespace-only text does not.
        if (value == null || StringUtils.isEmpty(value.toString())) {
            return true;
        }
        return false;
    }

    /**
     * 禁用或启用表的所有triggers，启用时重新校准sequence
     */
    public void notifyTriggerChange(Connection conn, Table table, TriggerAction action) {
        // The table name is wrapped in double quotes because Oracle then matches it with its exact
        // case.
        StringBuffer sb = new StringBuffer();
        //oracle表名区分大小写
        sb.append("alter table ").append("\"").append(table.toString()).append("\"");
        if (action == TriggerAction.DISABLE) {
            sb.append(" disable all triggers");
        } else {
            sb.append(" enable all triggers");
            //Enable的情况重新校准下sequence 的increment值。
            try {
                // The sequence is realigned before the enable statement runs. A failure there is
                // logged and the triggers are still enabled.
                notifySequencesChange(conn, table);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        executeTrigger(conn, sb);
    }

    /**
     * Reads MAX of a quoted lowercase "id" column. An empty table makes MAX null, which getLong
     * turns into 0, so the sequence is left unchanged. Errors are logged, not thrown.
     */
    private void notifySequencesChange(Connection conn, Table table) throws Exception {
        try {
            //获取最大id值
            String sqlForMaxId = "SELECT MAX(\"id\") from \"" + table.toString() + "\"";
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sqlForMaxId);
            while (rs.next()) {
                //获取表中最大id号
                long maxId = rs.getLong(1);
                if (maxId > 0) { // 修改序列
                    changeSequences(conn, table, maxId);
                }
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private void changeSequences(Connection conn, Table table, long maxId) throws Exception {
        // Uses the uppercased table name plus _SEQ, the same naming that createOracleSequence
        // uses. It steps the sequence by maxId once and then sets the step back to 1: a sequence
        // at 5 with maxId 42 returns 47 from NEXTVAL, and later inserts get 48, 49 and so on.
        String sequenceName = (table.toString() + "_seq").toUpperCase();

        String sql1 = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY " + maxId;
        String sql2 = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";
        String sql3 = "ALTER SEQUENCE " + sequenceName + " INCREMENT BY 1";
        Connection defaultConn = null;
        Boolean oldAutoCommit = null;
        try {
            defaultConn = conn;
            // The three statements run with auto-commit turned off, and the caller's auto-commit
            // setting is restored afterwards. Oracle DDL commits implicitly, so the rollback
            // cannot undo an ALTER that already ran.
            oldAutoCommit = Boolean.valueOf(defaultConn.getAutoCommit());
            defaultConn.setAutoCommit(false);
            Statement stmt = defaultConn.createStatement();
            stmt.execute(sql1);
            stmt.execute(sql2);
            stmt.execute(sql3);
            defaultConn.commit();
            stmt.close();
        } catch (SQLException sqle) {
            // Any SQLException rolls back on the caller's connection and is logged, not rethrown.
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException excep) {
                    FRLogger.getLogger().error(sqle.getMessage(), excep);
                }
            }
            FRLogger.getLogger().error(sqle.getMessage(), sqle);
        } finally {
            // Auto-commit is restored only if the old value was captured, so a failure reading it
            // leaves the connection untouched.
            if (oldAutoCommit != null) {
                try {
                    defaultConn.setAutoCommit(oldAutoCommit.booleanValue());
                } catch (SQLException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public boolean supportsUniqueViolationExceptionCheck() {
        return true;
    }

    public boolean isUniqueViolationException(SQLException ex) {
        // ORA-00001 is Oracle's unique-constraint error code. The check is true only when the
        // message contains that text.
        if (ex == null || ex.getMessage() == null || ex.getMessage().indexOf("ORA-00001") <= -1) {
            return false;
        }
        return true;
    }

    /*
     * 远程过程调用
     */
    public Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException {
        // A one-element array lets dealWithOracleProcedureStatement report the cursor's parameter
        // index back to the caller. It defaults to 1.
        int[] cursor_position = {1};
        Object[] ret = new Object[2];
        Statement stmt = null;
        ResultSet resultset = null;
        CallableStatement callableStatement = null;
        if (sql.indexOf("?") != -1) {
            // Counts the '?' markers from the split, so "{call p(?,?)}" splits into three pieces
            // and gives 2. Every one of them is registered as a cursor output parameter.
            int count = sql.split("\\?").length - 1;
            stmt = (Statement) conn.prepareCall(sql);
            callableStatement = (CallableStatement) stmt;
            for (int i = 1; i <= count; i++) {
                // -10: oracle cursor type
                callableStatement.registerOutParameter(i, -10);
            }
        } else if (sql.indexOf("$[") != -1) {
            // $[type]$ placeholders are rewritten into '?' markers with typed output parameters,
            // and the cursor position may change from 1.
            callableStatement = dealWithOracleProcedureStatement(conn, sql, cursor_position, stmt, callableStatement);
            stmt = callableStatement;
        }
        callableStatement.execute();

        // The Oracle driver's statement returns the cursor directly through getCursor. Otherwise
        // the output value is used if it is a ResultSet; any other value is treated as SQL text
        // and run on a new plain statement, which replaces the one returned.
        if (callableStatement instanceof OracleCallableStatement) {
            resultset = ((OracleCallableStatement) callableStatement).getCursor(cursor_position[0]);
        } else {
            Object object = callableStatement.getObject(cursor_position[0]);
            if (object instanceof ResultSet) {
                resultset = (ResultSet) object;
            } else {
                sql = object.toString();
                stmt = conn.createStatement();
                resultset = stmt.executeQuery(sql);
            }
        }

        // Both the statement and the result set are returned so the caller can read the rows and
        // then close both.
        ret[0] = stmt;
        ret[1] = resultset;
        return ret;
    }

    /*
     * 把 $[type]$ 占位符替换为 ?，注册输出参数，并记录游标所在位置
     */
    private static CallableStatement dealWithOracleProcedureStatement(Connection conn, String sql, int[] cursor_position, Statement stmt, CallableStatement callableStatement) throws SQLException {
        // Maps each parameter index to its type code. For example, "{call p($[@X]$, $[Y]$)}"
        // becomes "{call p(?, ?)}" with both parameters registered and cursor_position[0] set to
        // 1.
        Map map = new HashMap();
        int count = 1, position = 0;
        boolean hasCursor = false;
        StringBuffer sb = new StringBuffer();
        while (true) {
            int start = sql.indexOf("$[", position);
            if (start < 0) {
                sb.append(sql.substring(position));
                break;
            }
            sb.append(sql.substring(position, start));
            int end = sql.indexOf("]$", start + 2);
            // Without a closing "]$", parsing stops and the text from that "$[" onward is not
            // appended.
            if (end <= start) {
                break;
            }
            String type = sql.substring(start + 2, end);
            // An empty "$[]$" is dropped without adding a parameter or advancing count.
            if (type != null && type.length() > 0) {
                // A leading '@' marks the cursor explicitly; a later '@' placeholder overrides an
                // earlier one.
                if (type.startsWith("@")) {
                    hasCursor = true;
                    cursor_position[0] = count;
                    type = type.substring(1);
                }

                int t = DataCoreUtils.calculateOracleType(type);
                // Without any '@' mark, the first placeholder whose type resolves to the cursor
                // code -10 becomes the cursor position.
                if (t == -10 && hasCursor == false) {
                    cursor_position[0] = count;
                    hasCursor = true;
                }

                map.put(new Integer(count), new Integer(t));
                sb.append('?');
                count++;
            }
            position = end + 2;
        }
        callableStatement = conn.prepareCall(sb.toString());
        // Every placeholder, including plain values, is registered as an output parameter with its
        // resolved type.
        for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
            Integer integer = (Integer) iter.next();
            callableStatement.registerOutParameter(integer.intValue(), ((Integer) map.get(integer)).intValue());
        }
        return callableStatement;
    }
}
