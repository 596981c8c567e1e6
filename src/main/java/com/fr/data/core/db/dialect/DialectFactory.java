/*
 * Each lookup step returns null to pass the choice on to the next, and AbstractDialect is the
 * final fallback when nothing matches. The steps are plugin creators, the configured driver name,
 * and then the metadata's product and driver names. For SQL Server, the server's major version
 * decides which subclass is used.
 */
package com.fr.data.core.db.dialect;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Set;

/**
 * Picks the dialect of a connection: a plugin's DialectCreator first, then the driver class name,
 * then the database product name the connection reports. Each call returns a new dialect, since
 * some dialects keep state between the statements of one task.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    public static Dialect generateDialect(Connection conn) {
        return generateDialect(conn, null);
    }

    /**
     * @param driver the driver class name of the connection's settings, or null
     */
    public static Dialect generateDialect(Connection conn, String driver) {
        Dialect dialect = fromPlugin(conn);
        // The name is lower-cased because fromName matches lower-case substrings, and a blank
        // driver skips this step.
        if (dialect == null && StringUtils.isNotBlank(driver)) {
            dialect = fromName(driver.toLowerCase(), conn);
        }
        if (dialect == null && conn != null) {
            try {
                DatabaseMetaData meta = conn.getMetaData();
                // For example, the product name "Microsoft SQL Server" becomes "microsoft sql
                // server", which contains "sql server" and so is sent to the SQL Server branch.
                dialect = fromName(meta.getDatabaseProductName().toLowerCase(), conn);
                if (dialect == null) {
                    dialect = fromName(meta.getDriverName().toLowerCase(), conn);
                }
            } catch (Exception e) {
                // When reading the metadata fails, the error is logged and the dialect stays null,
                // so the generic AbstractDialect is returned.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return dialect == null ? new AbstractDialect() : dialect;
    }

    private static Dialect fromPlugin(Connection conn) {
        ExtraClassManagerProvider extra = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        // Creators are given the connection to decide, so without a connection or a plugin
        // registry this step is skipped.
        if (extra == null || conn == null) {
            return null;
        }
        Set<DialectCreator> creators = extra.getArray(DialectCreator.XML_TAG);
        // The first creator that returns a class wins; if that class cannot be instantiated, the
        // error is logged and the next creator is tried.
        for (DialectCreator creator : creators) {
            Class<?> dialectClass = creator.generate(conn);
            if (dialectClass != null) {
                try {
                    return (Dialect) dialectClass.newInstance();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * @param name a lower-case driver class or database product name
     */
    private static Dialect fromName(String name, Connection conn) {
        // Branches are tested in order and the first match wins, so a name containing both "mysql"
        // and "odbc" gets MySQLDialect.
        if (name.contains("mysql") || name.contains("mariadb")) {
            return new MySQLDialect();
        } else if (name.contains("postgres")) {
            return new PostgreSQLDialect();
        } else if (name.contains("hsql")) {
            return new HSQLDialect();
        } else if (name.contains("oracle")) {
            return new OracleDialect();
        } else if (name.contains("sybase") || name.contains("adaptive server") || name.equals("ase")) {
            return new SybaseDialect();
        } else if (name.contains("sqlserver") || name.contains("sql server") || name.contains("jtds")) {
            return sqlServer(conn);
        } else if (name.contains("sqlite")) {
            return new SQLiteDialect();
        } else if (name.contains("access") || name.contains("odbc")) {
            return new AccessDialect();
        }
        return null;
    }

    /**
     * The version decides: 8 is 2000, 9 is 2005, 10 is 2008, 11 and later page with OFFSET.
     */
    private static Dialect sqlServer(Connection conn) {
        // When there is no connection or the metadata fails, version stays 0 and the generic
        // MSSQLDialect is chosen.
        int version = 0;
        try {
            version = conn == null ? 0 : conn.getMetaData().getDatabaseMajorVersion();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // For example, version 15 gives MSSQL2012Dialect, while version 7 falls through to
        // MSSQLDialect.
        if (version >= 11) {
            return new MSSQL2012Dialect();
        } else if (version == 10) {
            return new MSSQL2008Dialect();
        } else if (version == 9) {
            return new MSSQL2005Dialect();
        } else if (version == 8) {
            return new MSSQL2000Dialect();
        }
        return new MSSQLDialect();
    }
}
