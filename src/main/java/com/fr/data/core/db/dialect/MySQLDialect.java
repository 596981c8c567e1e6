/*
 * Supplies the MySQL flavour of the shared dialect: type mapping, backtick identifier quoting,
 * LIMIT-based paging, auto_increment columns, and metadata queries for stored procedures, table
 * comments and column comments. Paging methods build "limit offset, count" text and pair a
 * forward-only statement with a fetch size of Integer.MIN_VALUE so rows stream in rather than
 * loading at once. isYearData runs one real query per connection URL, user, table and column, then
 * answers from a static cache keyed by the inner CTC class. Stored-procedure lookups take the
 * database name from the connection URL, pass it joined to the procedure name by a backtick, and
 * read mysql.proc.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MySQL方言
 */
public class MySQLDialect extends AbstractDialect {

    /**
     * Static, so the cache is shared by every MySQLDialect instance and lives for the whole JVM;
     * it maps a CTC key to the Boolean result of isYear.
     */
    static private Map yearDataMap = Collections.synchronizedMap(new HashMap()); //用来缓存Year数据集

    /**
     * Multiplier CTC.hashCode applies between fields when folding url, user, table and name into
     * one hash.
     */
    private static final int DEFAULT_HASH_VALUE = 0x25; //用来计算这玩意的hashCode

    /**
     * Extra capacity reserved in getLimitString's buffer for the appended " limit a, b" text.
     */
    private static final int LIMITED_STRING_LENGTH = 20;
    /**
     * Keyword createSequence appends after the column name to make MySQL generate the value.
     */
    private static final String DEFAULT_INCREMENT_EM = "auto_increment";

    /**
     * Sets backticks as identifier quotes, which MySQL uses, so a quoted name reads as `name`.
     */
    public MySQLDialect() {
        super();
        this.left_quote = "`";
        this.right_quote = "`";
    }

    /**
     * 从JDBC中查询数据时的抓取大小。
     *
     * @return Fetch大小。
     */
    public int getFetchSize() {

        // With MySQL's JDBC driver a fetch size of Integer.MIN_VALUE asks it to stream rows one by
        // one instead of reading the whole result into memory.
        return Integer.MIN_VALUE;
    }


    /**
     * 数据库字段类型到SQL类型转换, 修正数据库字段类型
     *
     * @param sqlType 数据库字段类型
     * @param length  length
     * @return String
     */
    public String columnType2SQL(int sqlType, String length) {
        // The length text is pasted in verbatim, so VARCHAR with "255" gives varchar(255); CHAR is
        // widened to varchar too; any type not listed falls back to TypeUtils.getTypeName.
        switch (sqlType) {
            // varchar
            case Types.VARCHAR:
            case Types.CHAR:
                return "varchar(" + length + ")";
            // longvarchar
            case Types.LONGVARCHAR:
                return "longtext";

            // boolean and BIT
            case Types.BIT:
                // BIT is stored as one character; parseOtherValue turns such string values back
                // into Booleans.
                return "VARCHAR(1)";
            // number
            case Types.SMALLINT:
                return "SMALLINT(" + length + ")";
            // int
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "BIGINT(" + length + ")";
            case Types.REAL:
                return "FLOAT";
            case Types.NUMERIC:
                return "numeric(" + length + ")";
            case Types.DECIMAL:
                return "decimal(" + length + ")";
            // Lob
            case Types.CLOB:
                return "longtext";
            case Types.LONGVARBINARY:
                return "LONGBLOB";
            case Types.BLOB:
                return "MEDIUMBLOB";
            case Types.VARBINARY:
                return "varbinary(" + length + ")";
            case Types.BINARY:
                return "TINYBLOB";
            default:
                return TypeUtils.getTypeName(sqlType);
        }
    }


    /**
     * Only String values for BIT columns change: "0" gives false, while "1" or "5" give true
     * because any nonzero integer counts; a non-numeric string throws NumberFormatException.
     */
    protected Object parseOtherValue(Object cellValue, int sqlType) {
        if (cellValue instanceof String) {
            switch (sqlType) {
                case Types.BIT:
                    cellValue = Integer.parseInt((String) cellValue) != 0;
                    break;
                default:
                    //nothing
            }
        }

        return cellValue;
    }

    /**
     * Create Sequence
     *
     * @param schema     schema
     * @param tableName  table name
     * @param columnName column name
     * @return String
     */
    @SuppressWarnings({"AutounBoxing"})
    public String createSequence(Connection conn, String schema,
                                 String tableName, String columnName) {
        // Yields a column clause rather than a separate sequence object, for example "id
        // auto_increment" for column "id".
        StringBuffer buf = new StringBuffer();
        buf.append(columnName).append(' ').append(DEFAULT_INCREMENT_EM);
        return buf.toString();
    }

    public String getIdentitySelectString() {
        // MySQL returns the last generated key per connection, so this must run on the connection
        // that did the insert.
        return "select last_insert_id()";
    }

    /**
     * Get Identity Select String
     *
     * @param schema     schema
     * @param tableName  table name
     * @param columnType column type
     * @return String
     * @throws Exception exception
     */
    @SuppressWarnings({"AutounBoxing"})
    public String getIdentitySelectString(String schema, String tableName,
                                          int columnType) throws Exception {
        return getIdentitySelectString();
    }

    @Override
    public String getLimitString(String sql, int offset, int limit) {
        // MySQL puts the offset first: offset 20 and limit 10 append " limit 20, 10", skipping 20
        // rows and returning up to 10.
        return new StringBuffer(sql.length() + LIMITED_STRING_LENGTH)
                .append(sql)
                .append(" limit " + offset + ", " + limit)
                .toString();
    }

    /**
     * 查看数据库表格字段是否是year类型
     *
     * @param conn       connection
     * @param columnType 字段类型
     * @param table      表名
     * @param name       字段名
     * @return 是否是year类型
     */
    public boolean isYearData(Connection conn, int columnType, Table table, String name) {
        // Only DATE-typed columns can be YEAR columns here; every other type returns false without
        // a query or cache access.
        if (columnType != Types.DATE) {
            return false;
        }

        CTC ctc = new CTC(conn, table, name);

        // A miss runs isYear and stores its Boolean, so a false result is cached too and later
        // calls for the same key skip the query.
        if (yearDataMap.get(ctc) == null) {
            boolean isYear = isYear(conn, table, name);
            yearDataMap.put(ctc, isYear);
            return isYear;

        } else {
            return (Boolean) yearDataMap.get(ctc);
        }
    }

    /**
     * 查看数据库表格字段是否是year类型——数据库的查询操作,仅在第一次判断时会真实查询，后面的启动会使用缓存机制免去查询带来的消耗
     *
     * @param conn  connection
     * @param table 表明
     * @param name  字段名
     * @return 是否是year类型
     */
    private boolean isYear(Connection conn, Table table, String name) {
        // Column and table text are concatenated directly into the SELECT; only the result
        // metadata is read, never a row.
        String sql = "select " + name + " from " + table.toString();
        PreparedStatement ppst = null;
        try {
            ppst = conn.prepareStatement(sql);
            ResultSet rs = ppst.executeQuery();
            // Reads the driver's type name of the single selected column; "YEAR" in any case
            // counts as a match.
            if (rs.getMetaData().getColumnTypeName(1).equalsIgnoreCase("YEAR")) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                ppst.close();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        // Reached only when the query fails, so an error is treated as "not a YEAR column".
        return false;
    }

    /**
     * Cache key for yearDataMap: two lookups match only when the connection URL, user name, table
     * and column name all match.
     */
    private class CTC {
        private String url = null;
        private String user = null;
        private Table table = null;
        private String name = null;

        public CTC(Connection conn, Table table, String name) {
            super();
            try {
                // URL and user come from connection metadata; if reading them throws, the error is
                // logged and both stay null.
                this.url = conn.getMetaData().getURL();
                this.user = conn.getMetaData().getUserName();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            this.table = table;
            this.name = name;
        }

        /**
         * Folds the four fields in a fixed order, each step multiplying the running value by
         * DEFAULT_HASH_VALUE before adding the next field's hash.
         */
        public int hashCode() {
            int result = 0;
            result = DEFAULT_HASH_VALUE * result + url.hashCode();
            result = DEFAULT_HASH_VALUE * result + user.hashCode();
            result = DEFAULT_HASH_VALUE * result + table.hashCode();
            result = DEFAULT_HASH_VALUE * result + name.hashCode();
            return result;
        }

        /**
         * Compares the same four fields hashCode uses, keeping equal keys in the same hash bucket.
         */
        public boolean equals(Object comparer) {
            if (!(comparer instanceof CTC)) return false;
            CTC ctc = (CTC) comparer;
            return ComparatorUtils.equals(this.url, ctc.url) &&
                    ComparatorUtils.equals(this.user, ctc.user) &&
                    ComparatorUtils.equals(this.table, ctc.table) &&
                    ComparatorUtils.equals(this.name, ctc.name);
        }
    }

    /**
     * 获取创建QuartzDelegate的类全名。
     *
     * @return 完全限定类名。
     */
    public String quartzDelegateClass() {
        // Returns the fully qualified Quartz delegate class name this dialect reports for the job
        // store.
        return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }

    /**
     * 返回缺省正在使用的数据库类型的校验Query。
     *
     * @param con 连接。
     * @return 校验Query。
     */
    public String defaultValidationQuery(Connection con) {
        // Minimal query used to check a pooled connection is still alive.
        return "select 1";
    }

    /**
     * 是否支持级联删除。
     *
     * @return 真表示支持级联删除。
     */
    public boolean supportsCascadeDelete() {
        // Paired with buildForeignKeyString, which emits no ON DELETE clause.
        return false;
    }

    /**
     * 构建Foreign Key。
     *
     * @param foreignKeyName 外键名。
     * @param fkColumnNames  sub table column names
     * @param tbName         table name
     * @param pkColumnNames  primary key column names
     * @param cascadeDelete  when the parent row is deleted, whether to delete the referencing rows.
     * @return foreignKey SQL
     */
    public String buildForeignKeyString(String foreignKeyName, String[] fkColumnNames,
                                        String tbName, String[] pkColumnNames,
                                        boolean cascadeDelete) {
        // For name "fk1", columns {"a","b"}, table "p" and keys {"id1","id2"} the result is " add
        // index fk1 (a, b), add constraint fk1 foreign key (a, b) references p (id1, id2)", meant
        // to follow an ALTER TABLE.
        String fkColumns = StringUtils.join(", ", fkColumnNames);
        return new StringBuffer(30)
                .append(" add index ").append(foreignKeyName).append(" (").append(fkColumns).append("), ")
                .append("add constraint ").append(foreignKeyName).append(" foreign key (").append(fkColumns).append(") ")
                .append("references ").append(tbName).append(" (").append(StringUtils.join(", ", pkColumnNames)).append(')')
                .toString();
    }

    /**
     * 获得存储过程声明
     *
     * @param conn Connection
     * @param sn   sheet name
     * @return 存储过程声明
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String sn, String packetName) {
        List list = new ArrayList();
        // Keeps only the last dot-separated part, so "shop.calc" becomes "calc".
        String[] shortList = sn.split("\\.");
        sn = shortList[shortList.length - 1];

        Statement stmt = null;
        ResultSet rs = null;
        try {

            String url = conn.getMetaData().getURL();
            // Takes the text after the last slash in the JDBC URL and drops any query string, so a
            // URL ending in "/shop?useSSL=false" gives database "shop".
            String dbName = getDBName(url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1, url.length()));
            // The backtick joins database and procedure name; getProcedureParametersSql splits on
            // it to recover both parts.
            String sql = getProcedureParametersSql(dbName + "`" + sn);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            addPara2ListFromResultset(list, rs);

        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }
        // On a SQL error the parameters gathered so far are returned, possibly none.
        return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
    }

    /**
     * Cuts everything from the first "?" on; text without "?" is returned whole.
     */
    private String getDBName(String dbinfo) {
        String dbName = dbinfo;
        int dinfo = dbinfo.indexOf("?");
        if (dinfo != -1) {
            dbName = dbinfo.substring(0, dinfo);
        }
        return dbName;
    }

    /**
     * Each mysql.proc row's param_list blob is read as text with the platform default charset,
     * split into pieces, trimmed of one trailing comma each and handed to parameterToList.
     */
    private void addPara2ListFromResultset(List list, ResultSet rs) {
        try {
            while (rs.next()) {
                Blob b = rs.getBlob("param_list");
                BufferedReader reader = new BufferedReader(new InputStreamReader(b.getBinaryStream()));
                List temp = getParaFromBufferReader(reader);
                // A procedure whose parameter list is blank adds nothing and the next row is read.
                if (temp.isEmpty()) continue;
                // 去掉最后的逗号
                String[] st = new String[temp.size()];
                for (int i = 0; i < temp.size(); i++) {
                    String t = (String) temp.get(i);
                    String a = t.endsWith(",") ? t.substring(0, t.length() - 1) : t;
                    st[i] = a;
                }
                list.addAll(parameterToList(st));
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Splits every non-blank line on commas outside parentheses and drops blank pieces.
     * "IN a INT, OUT b INT" gives "IN a INT" and " OUT b INT", keeping the leading space. On
     * IOException the pieces read so far are returned.
     */
    private List getParaFromBufferReader(BufferedReader reader) {
        List list = new ArrayList();
        try {
            String paras = "";
            String s;
            while ((s = reader.readLine()) != null) {
                if (StringUtils.isNotBlank(s)) {
                    // The lookahead keeps commas inside parentheses, so "IN p DECIMAL(10,2), OUT q
                    // INT" splits into "IN p DECIMAL(10,2)" and " OUT q INT".
                    String[] parts = s.split(",(?![^(]*\\))");
                    for (int i = 0; i < parts.length; i++) {
                        String t = parts[i];
                        if (StringUtils.isBlank(t)) continue;
                        list.add(t);
                    }
                }
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return list;
        }
        return list;
    }

    /**
     * Expects "db`name": dbInfo[0] is the database and dbInfo[1] the procedure name; input without
     * a backtick throws ArrayIndexOutOfBoundsException.
     */
    protected String getProcedureParametersSql(String sn) {
        String[] dbInfo = sn.split("`");
        // Both values are escaped before being placed inside single-quoted literals; body is
        // selected too so getProcedureSql can reuse this query.
        return "select param_list, body from mysql.proc where mysql.proc.name='" + escapeLiteral(dbInfo[1]) + "' " +
                "and mysql.proc.db='" + escapeLiteral(dbInfo[0]) + "' and mysql.proc.type='PROCEDURE'";
    }

    /**
     * Doubles backslashes, then single quotes, so o'k becomes o''k; null passes through as null.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 获得存储过程的内容
     *
     * @param conn    connection
     * @param sn      sheet name
     * @param charset charset
     * @return 存储过程SQL
     */
    public String getStoreProcedureText(Connection conn, String sn, String charset) {
        // Resolves database and procedure name the same way as
        // getStoreProcedureDeclarationParameters, then returns the procedure body text.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            String url = conn.getMetaData().getURL();
            String dbName = getDBName(url.substring(url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1, url.length()));
            String[] shortList = sn.split("\\.");
            sn = shortList[shortList.length - 1];
            String sql = getProcedureSql(dbName + "`" + sn);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            StringBuffer buf = new StringBuffer();
            // No matching procedure row yields the fixed marker "ERROR FETCHING..." rather than
            // null.
            if (!rs.next()) {
                return "ERROR FETCHING...";
            }
            // The body blob is decoded with the caller's charset name; an unknown name throws
            // UnsupportedEncodingException, which is caught below and also returns the marker.
            return IOUtils.inputStream2String(rs.getBlob("body").getBinaryStream(), charset);
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "ERROR FETCHING...";
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage());
            return "ERROR FETCHING...";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }
    }

    /**
     * Hook for the body query; here it runs the same query as the parameter lookup, whose result
     * includes the body column.
     */
    protected String getProcedureSql(String sn) {
        return getProcedureParametersSql(sn);
    }

    /**
     * 获取到表的备注
     *
     * @param conn     链接
     * @param name     表名称
     * @param schema   模式名
     * @param tableSql sql语句
     * @return 对应表名的备注
     */
    public String getTableCommentName(Connection conn, String name, String schema, String tableSql) {

        // Looks the table up in information_schema under the connection's current catalog; the
        // schema and tableSql arguments are not part of the query.
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement("select table_comment from information_schema.tables "
                    + " where table_schema = ? and table_name = ?");
            statement.setString(1, conn.getCatalog());
            statement.setString(2, name);
            rs = statement.executeQuery();

            if (rs.next()) {
                return rs.getString("table_comment");
            }
        } catch (SQLException e) {
            // Both a failed query and a missing table give an empty string, so callers cannot tell
            // them apart.
            return "";
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
        }
        return "";
    }

    /**
     * Adds MySQL column comments to the maps built by the base class, changing those maps in place
     * rather than copying them.
     */
    public List getTableFieldsInfor(Connection conn, String name, String schema, String sql) {
        List fieldsInforList = super.getTableFieldsInfor(conn, name, schema, sql);

        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement("select COLUMN_NAME, COLUMN_COMMENT " +
                    "from information_schema.COLUMNS where " +
                    "TABLE_SCHEMA = ? and table_name = ?");
            statement.setString(1, conn.getCatalog());
            statement.setString(2, name);
            rs = statement.executeQuery();

            // Comments are keyed by exact column name, so a field matches only if its
            // "column_name" value has the same case.
            Map columnMap = new HashMap();
            while (rs.next()) {
                columnMap.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_COMMENT"));
            }

            for (Object aFieldsInforList : fieldsInforList) {
                Map fieldsInfor = (Map) aFieldsInforList;
                String columnName = (String) fieldsInfor.get("column_name");
                if (columnMap.containsKey(columnName)) {
                    // Fields without a matching comment keep their base-class entries and get no
                    // "column_comment" key.
                    fieldsInfor.put("column_comment", columnMap.get(columnName));
                }
            }
        } catch (SQLException e) {
            // On error the base list is returned, with any comments added before the failure.
            return fieldsInforList;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
        }
        return fieldsInforList;
    }

    /**
     * 创建分页查询结果集
     *
     * @param conn           链接
     * @param connection     数据库连接
     * @param stmt           Statement
     * @param expectedColumn 字段
     * @param tn             表名
     * @param schema         数据库
     * @param sql            查询语句
     * @param start          起始行
     * @return 结果集
     * @throws SQLException 分页出错抛异常
     */
    @Override
    public ResultSet createLimitResultSet(com.fr.data.impl.Connection conn, Connection connection, Statement stmt, String[] expectedColumn,
                                          String tn, String schema, String sql, long start) throws SQLException {
        // The sql and expectedColumn arguments are not used: the whole table is read from row
        // start on.
        Table table = new Table(tn, schema);
        // Integer.MAX_VALUE stands in for "no upper bound", so start 100 gives "limit
        // 100,2147483647", skipping 100 rows and returning the rest.
        String newSQL = "select * from " + table2SQL(table) + " limit " + start + "," + Integer.MAX_VALUE;
        // Streaming needs this fetch size and the forward-only, read-only statement from
        // createLimitUseStatement.
        stmt.setFetchSize(Integer.MIN_VALUE);
        return stmt.executeQuery(processCharset(newSQL, conn));
    }

    /**
     * 针对Mysql，createStatement的方式是ResultSet.TYPE_FORWARD_ONLY，滚到超过最后一行的时候会抛异常
     *
     * @param conn  链接
     * @return Statement
     * @throws SQLException 抛异常
     */
    @Override
    public Statement createLimitUseStatement(Connection conn) throws SQLException {
        // The MySQL driver streams only with this type and concurrency pair; such a result set can
        // only move forward.
        return conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * 创建分页查询语句
     *
     * @param sql            查询语句
     * @param expectedColumn 字段
     * @param start          起始行
     * @return SQL
     */
    @Override
    public String createLimitSQL(String sql, String[] expectedColumn, long start) {
        String newSQL;
        // The check is case-sensitive and matches "limit" anywhere, even inside a name; on a match
        // the query is wrapped as derived table t so a second LIMIT is legal.
        if (sql.indexOf("limit") != -1) {
            newSQL = "select * from (" + sql + ") t limit " + start + "," + Integer.MAX_VALUE;
        } else {
            // Without an existing limit the clause is appended: start 50 gives "<sql> limit
            // 50,2147483647".
            newSQL = sql + " limit " + start + "," + Integer.MAX_VALUE;
        }
        return newSQL;
    }


    /**
     * 得到语句第几行
     *
     * @param sql 初始语句
     * @param row 行号
     */
    public String getSpecificRowSql(String sql, int row) {
        // Row numbers start at 1: row 5 gives "limit 4 , 1", the fifth row of the wrapped query.
        return "select * from (" + sql + ") as newTab limit " + (row - 1) + " , 1";
    }


    /**
     * 得到范围内的数据
     *
     * @param sql             SQL
     * @param firstRecord     第一行数据
     * @param lastRecord      最后一行数据
     * @param formerParameter 参数
     * @return 范围内的数据
     */
    public String getRowRangeSql(String sql, int firstRecord, int lastRecord, String[] formerParameter) {
        // With no requested columns the outer select takes every column; otherwise the names are
        // joined with commas.
        String start = "select ";
        if (formerParameter == null || formerParameter.length == 0) {
            start += "*";
        } else {
            String parameter = StableUtils.join(formerParameter, ",");
            start += parameter;
        }
        // firstRecord is a 0-based offset and lastRecord is exclusive: 10 and 30 give "limit 10 ,
        // 20", rows 11 to 30.
        return start + " from (" + sql + ") as newTab limit " + firstRecord + " , " + (lastRecord - firstRecord);
    }

    /**
     * 得到前N行数据
     *
     * @param n     前多少行
     * @param table 表
     * @return 结果
     */
    public String getTopNRowSql(int n, Table table) {
        // Offset 0 with count n, so n 5 gives "limit 0, 5"; the table text comes from table2SQL.
        return "select * from " + table2SQL(table) + " limit 0, " + n;
    }

    /**
     * 数据库外键约束关闭
     *
     * @param conn  链接
     * @param check 是否关闭外键约束
     */
    public void setForeignKeyChecks(Connection conn, int check) {
        // MySQL reads 0 as disabling foreign key checks and 1 as enabling them, for this session
        // only.
        String sql = "SET FOREIGN_KEY_CHECKS = " + check + ";";
        try {
            conn.prepareStatement(sql).execute();
        } catch (SQLException e) {
            // A failure is only logged, so the caller cannot tell whether the setting changed.
            FRLogger.getLogger().error(e.getMessage());
        }
    }


    /**
     * 数据库是否拥有检查唯一性约束异常的能力，
     * 如果可以检查，则isUniqueViolationException可以起到效果
     * 如果默认未实现，那么冲突处理失败
     *
     * @return 数据库是否拥有检查唯一性约束异常的能力
     */
    @Override
    public boolean supportsUniqueViolationExceptionCheck() {
        // Returning true lets callers rely on isUniqueViolationException to spot key conflicts.
        return true;
    }

    /**
     * 是否当前异常是唯一性约束异常
     *
     * @param sqlException 数据库异常
     * @return 是否当前异常是唯一性约束异常
     */
    @Override
    public boolean isUniqueViolationException(SQLException sqlException) {
        // Detection relies on MySQL's "Duplicate entry" message text; a null exception or message
        // returns false.
        if (sqlException != null && sqlException.getMessage() != null && sqlException.getMessage().indexOf("Duplicate entry") > -1) {
            return true;
        }
        return false;
    }

}
