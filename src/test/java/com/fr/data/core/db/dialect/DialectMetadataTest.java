/*
 * Against live MariaDB, PostgreSQL and HSQLDB databases, checks that the dialect chosen for each
 * connection lists schemas, tables and column details for a freshly created two-column table. The
 * three arrays follow the order of LiveDatabases.all(), so the i-th dialect, schema and table name
 * belong to the i-th connection.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.LiveDatabases;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DialectMetadataTest {

    @Test
    public void schemasTablesAndColumnsOnMariaDBPostgreSQLAndHSQLDB() throws Exception {
        Class[] dialects = {MySQLDialect.class, PostgreSQLDialect.class, HSQLDialect.class};
        // MariaDB has catalogs, no schemas; HSQLDB folds unquoted names to upper case.
        String[] schemas = {null, "public", "PUBLIC"};
        String[] tables = {"fr_meta", "fr_meta", "FR_META"};
        JDBCDatabaseConnection[] dbs = LiveDatabases.all();
        for (int i = 0; i < dbs.length; i++) {
            Connection conn = dbs[i].createConnection();
            try {
                // Dropping and recreating fr_meta on each run means leftovers from an earlier run
                // cannot change the table list or the column count.
                LiveDatabases.reset(conn, "fr_meta", "CREATE TABLE fr_meta (id INTEGER PRIMARY KEY, name VARCHAR(20))");
                Dialect dialect = DialectFactory.generateDialect(conn);
                assertEquals(dialects[i], dialect.getClass());

                List<String> schemaList = Arrays.asList(dialect.getSchemas(conn));
                assertTrue(schemas[i] == null ? schemaList.isEmpty() : schemaList.contains(schemas[i]));

                List<String> tableList = new ArrayList<String>();
                // With no schema, the database name frtest from the MariaDB URL is passed instead.
                for (TableProcedure table : dialect.getTableProcedure(dbs[i], conn, schemas[i] == null ? "frtest" : schemas[i], false)) {
                    assertEquals("TABLE", table.getType());
                    tableList.add(table.getName());
                }
                assertTrue(tableList.contains(tables[i]));

                // Each column comes back as a map keyed column_name, column_type, column_key and
                // column_size, in table order: id first, then name.
                List fields = dialect.getTableFieldsInfor(conn, tables[i], schemas[i], null);
                assertEquals(2, fields.size());
                Map id = (Map) fields.get(0);
                // The name is compared with equalsIgnoreCase because HSQLDB reports it in upper
                // case.
                assertTrue("id".equalsIgnoreCase((String) id.get("column_name")));
                assertEquals(java.sql.Types.INTEGER, id.get("column_type"));
                // column_key is TRUE because id is the primary key.
                assertEquals(Boolean.TRUE, id.get("column_key"));
                // The size 20 comes from the VARCHAR(20) declared for name.
                assertEquals(20, ((Map) fields.get(1)).get("column_size"));
            } finally {
                // Closing in finally lets the next database run even after a failed assertion.
                conn.close();
            }
        }
    }
}
