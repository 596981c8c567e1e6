package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

/**
 * Sybase方言
 */
public class SybaseDialect extends AbstractDialect {
    private String defaultAutoIncrease = "identity";
    /**
     * Per instance, 0 until setFetchSize is called. Under JDBC, 0 leaves the choice to the driver.
     */
    private int sysbaseFetchSize = 0;

    /**
     * 从JDBC中查询数据时的抓取大小。
     *
     * @return Fetch大小。
     */
    public int getFetchSize() {

        return sysbaseFetchSize;
    }

    /**
     * 设置过程返回值的FETCHSIZE
     *
     * @param fetchSize fetchSize
     */
    public void setFetchSize(int fetchSize) {
        sysbaseFetchSize = fetchSize;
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
    public String createSequence(Connection connection, String schema, String tableName, String columnName) {
        StringBuffer buf = new StringBuffer();
        // Arguments are ignored. Unlike MySQL, this returns a column type, "NUMERIC(20) identity",
        // without the column name.
        buf.append("NUMERIC(20)").append(' ').append(defaultAutoIncrease);
        return buf.toString();
    }

    /**
     * 获取存储过程查询sql，注意不要使用select *，否则返回字段很多，驱动会报错
     *
     * @param sn 表名
     * @return 存储过程查询sql
     */
    protected String getProcedureSql(String sn) {
        // sn is ignored and every syscomments row is returned. dealWithShowText then picks out the
        // wanted procedure.
        return "select text from syscomments";
    }

    /**
     * 获取存储过程内容查询sql的字段名
     * @return 存储过程内容查询sql的字段名
     */
    protected String getValueName() {
        // Must match the single column selected in getProcedureSql.
        return "text";
    }

    /**
     * 某些数据库仅支持在ORDER BY子句中使用LIMIT 或OFFSET子句，在其他子句则不支持。
     *
     * @param sql sql
     * @return 是否支持LIMIT And OFFSET
     */
    public boolean supportsLimitOffset(String sql) {
        // Always false, whatever the sql.
        return false;
    }

    /**
     * 数据库字段类型到SQL类型转换
     *
     * @param sqlType 数据库字段类型
     * @param length  length
     * @return String
     */
    public String columnType2SQL(int sqlType, String length) {
        // DATE, TIME and TIMESTAMP all become datetime. DOUBLE becomes float, while REAL and FLOAT
        // use the superclass mapping.
        switch (sqlType) {
            // varchar
            case Types.VARCHAR:
                return "varchar(" + length + ")";
            case Types.CHAR:
                return "char(" + length + ")";
            case Types.LONGVARCHAR:
                return "text";
            case Types.DATE:
                return "datetime";
            case Types.TIME:
                return "datetime";
            case Types.TIMESTAMP:
                return "datetime";
            // boolean and BIT
            case Types.BIT:
                return "bit";
            // number
            case Types.BIGINT:
                return "numeric(" + length + ")";
            case Types.INTEGER:
                return "int";
            case Types.REAL:
                return super.columnType2SQL(sqlType, length);
            case Types.FLOAT:
                return super.columnType2SQL(sqlType, length);
            case Types.DOUBLE:
                return "float";
            case Types.NUMERIC:
                return "numeric(" + length + ")";
            case Types.DECIMAL:
                return "decimal(" + length + ")";
            // Lob
            case Types.BLOB:
                return "image";
            case Types.CLOB:
                return "text";
            case Types.VARBINARY:
                return "varbinary(" + length + ")";
            case Types.LONGVARBINARY:
                return "image";
            case Types.BINARY:
                return "binary(" + length + ")";
            default:
                return super.columnType2SQL(sqlType, length);
        }
    }

    /**
     * Get Identity Select String
     *
     * @return String
     * @throws Exception exception
     */
    protected String getIdentitySelectString() throws Exception {
        return "select @@identity";
    }

    /**
     * 获取创建QuartzDelegate的类全名。
     *
     * @return 完全限定类名。
     */
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }

    /**
     * 返回缺省正在使用的数据库类型的校验Query。
     *
     * @param con 连接。
     * @return 校验Query。
     */
    public String defaultValidationQuery(Connection con) {

        return "select 1";
    }

    /**
     * 是否支持级联删除。
     *
     * @return 真表示支持级联删除。
     */
    public boolean supportsCascadeDelete() {
        return false;
    }

    /**
     * 分析Procedure
     *
     * @param sn   sheetName
     * @param text text
     * @return 分析过的Procedure语句
     */
    public String dealWithShowText(String sn, String text) {
        // '.' does not match line breaks, so only comments opened and closed on one line are
        // removed.
        text = text.replaceAll("/\\*.*?\\*/", "");
        text = text.toLowerCase().toLowerCase();
        // Every piece is checked, including any text before the first "create procedure". The
        // first piece whose leading name equals sn, optionally owner-qualified, wins, e.g.
        // "CREATE PROCEDURE p2 AS x" with sn "P2" gives "create procedure p2 as x". "error" is
        // returned when nothing matches.
        String[] array = text.split("create\\s+procedure");
        for (int i = 0; i < array.length; i++) {
            String sql = array[i];
            if (isProcedureName(sql.trim(), sn.toLowerCase())) {
                return "create procedure " + sql.trim().toLowerCase();
            }
        }
        return "error";
    }

    private static boolean isProcedureName(String piece, String name) {
        int end = 0;
        while (end < piece.length() && !Character.isWhitespace(piece.charAt(end))
                && piece.charAt(end) != '(' && piece.charAt(end) != ';') {
            end++;
        }
        String head = piece.substring(0, end);
        return head.equals(name) || head.endsWith("." + name);
    }

}
