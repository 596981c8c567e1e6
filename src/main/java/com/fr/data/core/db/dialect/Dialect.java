package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * What differs between databases: quoting, type names, paging, metadata, procedures. AbstractDialect
 * holds the generic JDBC behaviour; DialectFactory picks the dialect of a connection.
 */
public interface Dialect {

    StringBuffer columnInit(StringBuffer sb, Column column);

    boolean isSupportFetchText();

    int getFetchSize();

    /**
     * @return the quoted identifier
     */
    String column2SQL(String column);

    /**
     * @param columnType the java.sql.Types code of the column
     */
    String column2SQL4WhereSQL(String column, int columnType);

    /**
     * @return the column type for CREATE TABLE, e.g. varchar(50)
     */
    String columnType2SQL(int sqlType, String size);

    /**
     * Table.toStatementSQLString delegates here, so every DML statement names its table through
     * this method.
     */
    String table2SQL(Table table);

    String[] getSchemas(Connection conn) throws Exception;

    /**
     * Two different Connection types: database is the program's com.fr.data.impl.Connection, and
     * conn is the open JDBC connection.
     */
    TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema, boolean containProcedure) throws Exception;

    TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection database, String datasourceType);

    /**
     * When false, CreateTable leaves its unique keys out of the statement altogether.
     */
    boolean supportsUniqueConstraintInCreateAlterTable();

    /**
     * @return the column definition (after the name) of a self-increasing column
     */
    String createSequence(Connection conn, String table, String column, String columnType);

    String getIdentitySelectString(String table, String column, int columnType) throws Exception;

    /**
     * @return sql limited to limit rows after skipping offset rows
     */
    String getLimitString(String sql, int offset, int limit);

    /**
     * @return a query counting the rows of sql
     */
    String getCountSql(String sql);

    boolean isYearData(Connection conn, int columnType, Table table, String columnName);

    String getTableCommentName(Connection conn, String tableName, String dbName, String schema);

    /**
     * @return one map per column with column_name, column_comment, column_type, column_size and
     * column_key
     */
    List getTableFieldsInfor(Connection conn, String tableName, String dbName, String schema);

    Object parseValue(Object value, int columnType);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String label);

    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    /**
     * @return the rows after from up to to, with only the given columns when there are any
     */
    String getRowRangeSql(String sql, int from, int to, String[] columnNames);

    String getTopNRowSql(int n, Table table);

    boolean isSupportQueryWhileInsert(int rows);

    /**
     * @return a query returning the columns of rawSql and no rows
     */
    String createSQL4Columns(String rawSql);

    Statement createStatement(Connection conn, String sql) throws SQLException;

    ResultSet executeQuery(Statement stmt, String sql, Connection conn) throws SQLException;

    /**
     * @return whether the value is stored as NULL
     */
    boolean isNULL(Object value);

    /**
     * @return the statement at index 0 and its result set at index 1, both left open
     */
    Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException;
}
