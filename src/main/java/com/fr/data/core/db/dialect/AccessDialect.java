/*
 * Microsoft Access variant of the SQL Server dialect. It maps JDBC types to Access column types,
 * declares generated keys as AUTOINCREMENT, reports no limit-offset paging and no procedure text,
 * and ignores requests to change auto-commit.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Database Dialect for Microsoft Access
 * 
 */
public class AccessDialect extends MSSQLDialect {
    public String createSequence(Connection conn, String tableName,
                                 String l_colName, String columnType) {
        // The column type passed in is replaced, so the generated column is declared AUTOINCREMENT
        // whatever type was given.
        return "AUTOINCREMENT";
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
    }

    public boolean supportsLimitOffset(String sql) {
        // Limit-offset paging is reported as unsupported for every query.
        return false;
    }

    public String columnType2SQL(int sqlType, String colMetaDataSize) {
        String code = "";

        // BIGINT maps to Double and NUMERIC to money. VARCHAR and BINARY embed the given size,
        // e.g. VARCHAR with "50" gives varchar(50). Types not listed fall back to the generic
        // name.
        switch (sqlType) {
            case Types.BIGINT:
                code = "Double";
                break;
            case Types.INTEGER:
                code = "Integer";
                break;
            case Types.VARCHAR:
                code = "varchar(" + colMetaDataSize + ")";
                break;
            case Types.BINARY:
                code = "binary(" + colMetaDataSize + ")";
                break;
            case Types.TINYINT:
                code = "byte";
                break;
            case Types.LONGVARCHAR:
                code = "longchar";
                break;
            case Types.LONGVARBINARY:
            case Types.BLOB:
                code = "image";
                break;
            case Types.NUMERIC:
                code = "money";
                break;
            case Types.OTHER: // --- Access guid
                code = "GUID";
                break;
            default:
                code = TypeUtils.getTypeName(sqlType);
        }
        return code;
    }

    @Override
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String schema) {
        return new StoreProcedureParameter[0];
    }

    @Override
    public String getProcedureParametersSql(String procedureName) {
        return null;
    }

    @Override
    protected String getProcedureSql(String procedureName) {
        // An empty query makes getStoreProcedureText answer that showing procedure text is not
        // supported.
        return "";
    }

    public String getRowRangeSql(String mainSql, int begin, int amount,
                                 String[] keyColumnNames) {

        String result = "";

        // Without key columns the query is returned whole. Otherwise only the key columns are
        // selected from it as a subquery, e.g. keys a and b give "select a,b from (mainSql)".
        if (null == keyColumnNames || keyColumnNames.length == 0) {
            result = mainSql;
        } else {
            result += "select " + StableUtils.join(keyColumnNames, ",")
                    + " from (" + mainSql + ")";
        }
        return result;
    }


}
