package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

/**
 * postgre方言
 */
public class PostgreSQLDialect extends AbstractDialect {
    /**
     * Spare capacity for the appended limit clause.
     */
    private static final int LIMEITED_LENGTH = 20;

    public PostgreSQLDialect() {

        // PostgreSQL quotes identifiers with double quotes.
        this.left_quote = "\"";
        this.right_quote = "\"";
    }

    /**
     * 数据库字段类型到SQL类型转换
     *
     * @param sqlType 数据库字段类型
     * @param length  length
     * @return String
     */
    public String columnType2SQL(int sqlType, String length) {
        switch (sqlType) {
            // boolean
            case Types.BIT:
                return "BOOL";
            default:
                // others
                return super.columnType2SQL(sqlType, length);
        }
    }

    /**
     * Get Identity Select String
     *
     * @param schema     schema
     * @param tableName  table Name
     * @param columnType column type
     * @return String
     * @throws Exception exception
     */
    @SuppressWarnings({"AutounBoxing"})
    public String getIdentitySelectString(String schema, String tableName, int columnType) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Assumes the sequence is named schema_table_seq, e.g. "public" and "orders" give
        // currval('public_orders_seq'). currval only works after nextval in the same session.
        buf.append("select currval('").append(schema).append('_').append(tableName).append("_seq')");
        return buf.toString();
    }

    public String getLimitString(String sql, int offset, int limit) {
        // PostgreSQL puts count before offset: offset 20, limit 10 appends " limit 10 offset 20".
        return new StringBuffer(sql.length() + LIMEITED_LENGTH)
                .append(sql)
                .append(" limit " + limit + " offset " + offset)
                .toString();
    }

    /**
     * 获取创建QuartzDelegate的类全名。
     *
     * @return 完全限定类名。
     */
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
    }

    /**
     * 返回缺省正在使用的数据库类型的校验Query。
     *
     * @param con 链接。
     * @return 获得到的结果。
     */
    public String defaultValidationQuery(Connection con) {
        return "select version();";
    }

    /**
     * 是否支持在查询的时候进行插入操作
     * @param dataType 数据类型
     * @return 是否支持
     */
    @Override
    public boolean isSupportQueryWhileInsert(int dataType) {
        // Returns false for every data type.
        return false;
    }


}
