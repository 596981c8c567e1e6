package com.fr.data.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.Statement;

/**
 * The test databases: MariaDB and PostgreSQL on loopback (-Dfrtest.mariadb.url,
 * -Dfrtest.postgresql.url, -Dfrtest.db.user, -Dfrtest.db.password) and an in-memory HSQLDB.
 */
public final class LiveDatabases {

    private LiveDatabases() {
    }

    public static JDBCDatabaseConnection[] all() {
        String user = System.getProperty("frtest.db.user", "frtest");
        String password = System.getProperty("frtest.db.password", "frtest");
        // The order is relied on: tests index this array by position, and index 2 is HSQLDB.
        return new JDBCDatabaseConnection[]{
                new JDBCDatabaseConnection("org.mariadb.jdbc.Driver",
                        System.getProperty("frtest.mariadb.url", "jdbc:mariadb://localhost:3306/frtest"), user, password),
                new JDBCDatabaseConnection("org.postgresql.Driver",
                        System.getProperty("frtest.postgresql.url", "jdbc:postgresql://localhost:5432/frtest"), user, password),
                new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:frtest", "sa", "")};
    }

    /**
     * Drops the table if it is there and runs the statements.
     */
    public static void reset(Connection conn, String table, String... sqls) throws Exception {
        Statement st = conn.createStatement();
        try {
            // DROP fails when the table is missing; that error is swallowed.
            st.execute("DROP TABLE " + table);
        } catch (Exception e) {
            // not there yet
        }
        for (String sql : sqls) {
            st.execute(sql);
        }
        st.close();
    }
}
