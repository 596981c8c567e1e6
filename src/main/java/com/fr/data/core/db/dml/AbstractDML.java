package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.stable.StableUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A statement on one table, written through a dialect with its values bound as parameters. Without
 * a dialect of its own it uses the dialect of the connection it runs on.
 */
public abstract class AbstractDML implements Serializable {

    protected Table table;
    protected Where where;
    protected Dialect dialect;
    /**
     * The columns whose values the statement writes, in parameter order.
     */
    protected List<ColumnValue> columns = new ArrayList<ColumnValue>();

    protected AbstractDML(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    /**
     * @return the SQL text, with a ? for each value
     */
    public abstract String toStatementSQLString(Dialect dialect);

    /**
     * @return the statement with every value bound; the caller closes it
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // Resolved once, so the SQL text and the bound values use the same dialect. Without a set
        // dialect, each call builds a new one.
        Dialect d = getDialect(conn);
        PreparedStatement ps = conn.prepareStatement(toStatementSQLString(d));
        try {
            bindValues(ps, conn, d);
        } catch (SQLException e) {
            DBUtils.closeStatement(ps);
            throw e;
        }
        return ps;
    }

    /**
     * Runs a statement that changes rows.
     *
     * @return the number of rows changed
     */
    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = createPreparedStatement(conn);
        try {
            return ps.executeUpdate();
        } finally {
            // Closed even when the update fails.
            DBUtils.closeStatement(ps);
        }
    }

    protected Dialect getDialect(Connection conn) {
        return dialect != null ? dialect : DialectFactory.generateDialect(conn);
    }

    protected void bindValues(PreparedStatement ps, Connection conn, Dialect d) throws SQLException {
        // JDBC parameters count from 1.
        int index = 1;
        for (ColumnValue c : columns) {
            c.bind(ps, index++, conn, d, table);
        }
        // The where parameters continue after the column values, matching the SQL, where the WHERE
        // clause follows the written columns.
        if (where != null) {
            where.bind(ps, index, conn, d, table);
        }
    }

    protected String whereSQL(Dialect d) {
        // Without a where this is empty, so the statement applies to every row of the table.
        return where == null ? "" : where.toSQL(d);
    }

    protected static String join(List<String> parts) {
        return StableUtils.join(parts, ", ");
    }
}
