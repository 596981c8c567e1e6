package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.transaction.NotSupportedException;

/**
 * What differs between databases: quoting, type names, paging, metadata, procedures. AbstractDialect
 * holds the generic JDBC behaviour; DialectFactory picks the dialect of a connection.
 */
public interface Dialect {

    StringBuffer columnInit(StringBuffer sb, Column column);

    String cascadeDeletePosition(boolean isReverse, boolean isReferenced, StringBuffer sb);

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

    String table2SQL(Table table);

    String[] getSchemas(Connection conn) throws Exception;

    TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, Connection conn, String schema, boolean containProcedure) throws Exception;

    TableProcedure[] getTableProcedure(Connection conn, String schema, boolean containProcedure) throws Exception;

    TableProcedure[] getProcedureList(Connection conn, ResultSet columns, String catalog, String schemaPattern);

    TableProcedure[] getAllTableProcedure(com.fr.data.impl.Connection database, String datasourceType);

    boolean supportsUniqueConstraintInCreateAlterTable();

    boolean supportsUniqueViolationExceptionCheck();

    boolean isUniqueViolationException(SQLException e);

    String getStoreProcedureText(Connection conn, String procedureName, String schema);

    String dealWithShowText(String procedure, String text);

    /**
     * @return the column definition (after the name) of a self-increasing column
     */
    String createSequence(Connection conn, String table, String column, String columnType);

    String getIdentitySelectString(String table, String column, int columnType) throws Exception;

    void setAutoCommit(Connection conn, boolean autoCommit) throws SQLException;

    /**
     * @return sql limited to limit rows after skipping offset rows
     */
    String getLimitString(String sql, int offset, int limit);

    boolean supportsLimitOffset(String sql);

    /**
     * @return a query counting the rows of sql
     */
    String getCountSql(String sql);

    boolean isYearData(Connection conn, int columnType, Table table, String columnName);

    String quartzDelegateClass();

    String quartzDelegateKey();

    String defaultValidationQuery(Connection conn);

    String getTableCommentName(Connection conn, String tableName, String dbName, String schema);

    /**
     * @return one map per column with column_name, column_comment, column_type, column_size and
     * column_key
     */
    List getTableFieldsInfor(Connection conn, String tableName, String dbName, String schema);

    Object parseValue(Object value, int columnType);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String label);

    SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

    boolean supportsCascadeDelete();

    String buildForeignKeyString(String foreignKeyName, String[] fkColumnNames, String table, String[] pkColumnNames, boolean modifyOrCreate);

    ResultSet createLimitResultSet(com.fr.data.impl.Connection database, Connection conn, Statement stmt, String[] columnNames, String schema, String tableName, String cond, long startRow) throws SQLException;

    Statement createLimitUseStatement(Connection conn) throws SQLException;

    String createLimitSQL(String sql, String[] columnNames, long startRow) throws NotSupportedException;

    /**
     * @param rowIndex 1-based
     */
    String getSpecificRowSql(String sql, int rowIndex);

    /**
     * @return the rows after from up to to, with only the given columns when there are any
     */
    String getRowRangeSql(String sql, int from, int to, String[] columnNames);

    String getTopNRowSql(int n, Table table);

    boolean isSupportQueryWhileInsert(int rows);

    ColumnInformation[] getColumnInformation(Connection conn, ResultSet rs, String meta, String schemaPattern, String rawSql) throws SQLException;

    void setForeignKeyChecks(Connection conn, int checks);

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

    void notifyTriggerChange(Connection conn, Table table, TriggerAction action);

    /**
     * @return the statement at index 0 and its result set at index 1, both left open
     */
    Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException;
}
