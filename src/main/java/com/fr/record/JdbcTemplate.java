package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.AbstractDML;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Runs statements on a connection of its database, opened and closed for each statement.
 */
public class JdbcTemplate {

    private JDBCDatabaseConnection database;

    public JdbcTemplate(JDBCDatabaseConnection database) {
        this.database = database;
    }

    /**
     * Runs and commits an insert, update or delete.
     *
     * @return the rows changed
     */
    public int execute(AbstractDML dml) throws Exception {
        // Each call opens a new connection. The finally block closes it whether the statement
        // succeeds or throws.
        Connection conn = database.createConnection();
        try {
            int rows = dml.execute(conn);
            // Commit only when auto-commit is off. In auto-commit mode JDBC has already committed
            // the change, and an explicit commit() is rejected with an SQLException.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
            return rows;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * @return what the extractor makes of the rows of the select
     */
    public Object executeQuery(Select select, ResultSetExtractor extractor) throws Exception {
        Connection conn = database.createConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = select.createPreparedStatement(conn);
            rs = ps.executeQuery();
            // The extractor must read everything it needs here, because the result set is closed
            // as soon as this call returns.
            return extractor.extractData(rs);
        } finally {
            // Closed in the reverse order of opening. rs and ps are still null if the statement
            // could not be created or run.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }
}
