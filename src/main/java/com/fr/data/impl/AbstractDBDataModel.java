package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The rows of a query, fetched as they are asked for: the query runs on first use and its result
 * set stays open until all rows are read (isCheckRowOver) or the model is released. Values are read
 * through the dialect's type handlers; names and text pass the connection's charset conversion.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    protected Connection database;
    protected String sql;
    protected transient Dialect dialect;
    /**
     * The row count from the count query; -1 until it has run, Integer.MIN_VALUE when it cannot.
     */
    protected int shortcutRowCount = -1;

    /**
     * Only values above 0 reach the statement; any other value leaves the statement as the dialect
     * created it.
     */
    private int queryTimeout = 0;
    private boolean checkRowOver = false;
    /**
     * Transient: a deserialized model holds no open result set, and its query runs again on first
     * use.
     */
    private transient java.sql.Connection conn;
    private transient Statement stmt;
    private transient ResultSet rs;
    private transient String[] columnNames;
    private transient int[] columnTypes;
    private transient SQLTypeHandlerFactory handlerFactory;

    public AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * @param seconds the statement's query timeout; 0 or less sets none
     */
    public void setQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    /**
     * @return whether every row has been read (or reading failed), so the result set is closed
     */
    public boolean isCheckRowOver() {
        return checkRowOver;
    }

    protected void setCheckRowOverState(boolean over) {
        this.checkRowOver = over;
    }

    public int getColumnCount() throws TableDataException {
        return getColumnNames().length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return getColumnNames()[columnIndex];
    }

    private String[] getColumnNames() throws TableDataException {
        if (columnNames == null) {
            try {
                // Runs the query just to learn the column names; the result set stays open for the
                // rows read later.
                initResultSet();
            } catch (Exception e) {
                throw new TableDataException(e.getMessage(), e);
            }
        }
        return columnNames;
    }

    /**
     * Walks the result set from the current row until the listener stops or the rows run out; the
     * query runs first when no result set is open.
     */
    protected void iterateResultSet(TarRowIndexIterateResultSetListener listener) throws Exception {
        listener.init();
        if (rs == null) {
            // After releaseConnection rs is null, so the query runs again and reading starts over
            // at the first row.
            initResultSet();
        }
        // columnNames is set whenever rs is, because initResultSet assigns it last and clears rs
        // on failure.
        int columnCount = columnNames.length;
        while (!listener.checkLastAndBreak()) {
            if (!rs.next()) {
                // Past the last row: mark the model over and free the connection now instead of
                // waiting for release.
                checkRowOver = true;
                releaseConnection();
                break;
            }
            if (listener.beforeGetValuesByRowIndex(columnCount)) {
                for (int i = 0; i < columnCount; i++) {
                    Object value;
                    try {
                        value = readValue(i);
                    } catch (Exception e) {
                        // A value that fails to read is reported and skipped; the rest of the row
                        // is still read.
                        listener.exceptionOnGetValueByColumnRowIndex(i);
                        continue;
                    }
                    listener.afterGetValueByColumnRowIndex(value, i);
                }
                // The listener may stop after any row.
                if (listener.afterGetValuesByRowIndex()) {
                    break;
                }
            }
        }
        listener.afterIterator();
    }

    private Object readValue(int columnIndex) throws Exception {
        int type = columnTypes[columnIndex];
        // JDBC columns count from 1, so columnIndex 0 reads column 1.
        Object value = handlerFactory.getTypeHandler(type).getValue(rs, columnIndex + 1, type);
        if (value instanceof String) {
            // Text read from the database goes from the original charset to the new one, the
            // reverse of toDatabaseCharset.
            value = DBUtils.changeCharset((String) value, database.getOriginalCharsetName(), database.getNewCharsetName());
        }
        // The dialect parses the value only after the charset conversion.
        return dialect.parseValue(value, type);
    }

    private void initResultSet() throws Exception {
        try {
            conn = database.createConnection();
            initDialect(conn);
            String query = toDatabaseCharset(sql);
            // Procedures go through the dialect's call, which returns the statement and the result
            // set as a pair; the query timeout is not applied to them.
            if (DBUtils.isProcedure(query)) {
                Object[] result = dialect.remoteProcedureCall(conn, query);
                stmt = (Statement) result[0];
                rs = (ResultSet) result[1];
            } else {
                stmt = dialect.createStatement(conn, query);
                if (queryTimeout > 0) {
                    stmt.setQueryTimeout(queryTimeout);
                }
                rs = dialect.executeQuery(stmt, query, conn);
            }
            ColumnInformation[] infos = DBUtils.checkInColumnInformationByMetaData(rs.getMetaData(),
                    database.getOriginalCharsetName(), database.getNewCharsetName());
            String[] names = new String[infos.length];
            columnTypes = new int[infos.length];
            for (int i = 0; i < infos.length; i++) {
                names[i] = infos[i].getColumnName();
                columnTypes[i] = infos[i].getColumnType();
            }
            handlerFactory = dialect.buildSQLTypeHandlerFactory();
            // Assigned last, so a failure above leaves columnNames null and the next
            // getColumnNames tries again.
            columnNames = names;
        } catch (Exception e) {
            // Closes whatever was opened before the failure and leaves rs null.
            releaseConnection();
            throw e;
        }
    }

    private void initDialect(java.sql.Connection connection) {
        if (dialect == null) {
            // The dialect is picked once, from the first connection, and kept; being transient, it
            // is picked again after deserialization.
            dialect = DialectFactory.generateDialect(connection, database.getDriver());
        }
    }

    private String toDatabaseCharset(String text) {
        // The sql goes from the new charset back to the original one before it is sent.
        return DBUtils.changeCharset(text, database.getNewCharsetName(), database.getOriginalCharsetName());
    }

    /**
     * Runs the dialect's count query of the sql once and keeps the answer.
     *
     * @return the row count, or Integer.MIN_VALUE when it cannot be had (procedures, errors)
     */
    protected int shortcutGetRowCount() {
        // -1 means the count has not run; a failure is kept as Integer.MIN_VALUE and is not
        // retried.
        if (shortcutRowCount != -1) {
            return shortcutRowCount;
        }
        if (DBUtils.isProcedure(sql)) {
            return shortcutRowCount = Integer.MIN_VALUE;
        }
        java.sql.Connection countConn = null;
        Statement countStmt = null;
        try {
            countConn = database.createConnection();
            initDialect(countConn);
            // A plain statement: the dialect's statement settings and the query timeout do not
            // apply to the count.
            countStmt = countConn.createStatement();
            ResultSet countRs = countStmt.executeQuery(dialect.getCountSql(toDatabaseCharset(sql)));
            // An empty count result means 0 rows. countRs closes with countStmt in the finally
            // block.
            shortcutRowCount = countRs.next() ? countRs.getInt(1) : 0;
        } catch (Exception e) {
            // The error is logged, not thrown, so callers only see Integer.MIN_VALUE.
            FRLogger.getLogger().error(e.getMessage(), e);
            shortcutRowCount = Integer.MIN_VALUE;
        } finally {
            DBUtils.closeStatement(countStmt);
            DBUtils.closeConnection(countConn);
        }
        return shortcutRowCount;
    }

    /**
     * Closes the result set, statement and connection; the rows read so far stay.
     */
    public void releaseConnection() throws Exception {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(conn);
        // Nulled so a later iterateResultSet runs the query again rather than reading a closed
        // set.
        rs = null;
        stmt = null;
        conn = null;
    }

    public void release() throws Exception {
        super.release();
        releaseConnection();
    }

    /**
     * Releases the model and drops what it holds, when it leaves a cache for good.
     */
    public void tryDestroy() throws Exception {
        release();
    }
}
