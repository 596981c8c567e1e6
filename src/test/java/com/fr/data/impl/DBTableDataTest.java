/*
 * On each live database, runs a parameterised query through DBTableData and checks that it picks a
 * memory-cached or disk-cached data model by row count, and that the dialect's paging and
 * row-range SQL return the expected slices. The table is reset with five rows, and the query keeps
 * those with id above minId.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.LiveDatabases;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Test;

import java.sql.Connection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DBTableDataTest {

    private static final String QUERY = "SELECT id, name FROM fr_dt WHERE id > ${minId} ORDER BY id";

    @Test
    public void parameterQueryOnMariaDBPostgreSQLAndHSQLDB() throws Exception {
        Calculator c = Calculator.createCalculator();
        // minId is 1 here, while the Parameter default below is 0; four rows instead of five show
        // that the calculator's value is used.
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("minId", 1)));
        for (JDBCDatabaseConnection db : LiveDatabases.all()) {
            Connection conn = db.createConnection();
            LiveDatabases.reset(conn, "fr_dt", "CREATE TABLE fr_dt (id INTEGER, name VARCHAR(20))",
                    "INSERT INTO fr_dt VALUES (1, 'a')", "INSERT INTO fr_dt VALUES (2, 'b')", "INSERT INTO fr_dt VALUES (3, 'c')",
                    "INSERT INTO fr_dt VALUES (4, 'd')", "INSERT INTO fr_dt VALUES (5, 'e')");
            Dialect dialect = DialectFactory.generateDialect(conn);
            // This connection is only used to reset the table and pick the dialect; the table data
            // reaches the database through the name frtest registered next.
            conn.close();
            // Registering under frtest lets NameDatabaseConnection("frtest") reach this database;
            // each loop iteration replaces the previous registration.
            DatasourceManager.getProviderInstance().putConnection("frtest", db);

            // the dialect's count query finds 4 rows: fewer than 10 are kept in memory, more than 2 on disk
            DBTableData td = new DBTableData(new NameDatabaseConnection("frtest"), QUERY);
            td.setParameters(new Parameter[]{new Parameter("minId", 0)});
            td.setMaxMemRowCount(10);
            DataModel model = td.createDataModel(c);
            assertTrue(model instanceof MemCachedDBDataModel);
            assertEquals(4, model.getRowCount());
            assertEquals("name", model.getColumnName(1).toLowerCase());
            // Row 0 is id 2, since id 1 fails id > 1; it is read through Number because drivers
            // return different integer classes.
            assertEquals(2, ((Number) model.getValueAt(0, 0)).intValue());
            assertEquals("c", model.getValueAt(1, 1));
            model.release();

            td.setMaxMemRowCount(2);
            model = td.createDataModel(c);
            assertTrue(model instanceof DiskCacheDBDataModel);
            assertEquals(4, model.getRowCount());
            assertEquals("e", model.getValueAt(3, 1));
            model.release();

            // Offset 1 and limit 2 skip id 2 and keep ids 3 and 4, so row 0 has name c.
            DBTableData page = new DBTableData(db, dialect.getLimitString(QUERY, 1, 2));
            // The paged query still contains ${minId}, so it takes td's parameters as resolved
            // against c.
            page.setParameters(td.getParameters(c));
            model = page.createDataModel(c);
            assertEquals(2, model.getRowCount());
            assertEquals("c", model.getValueAt(0, 1));
            // Dialects whose row-range SQL is the query unchanged are skipped; otherwise the range
            // 1 to 3 again gives two rows, the second named d.
            String range = dialect.getRowRangeSql(QUERY, 1, 3, null);
            if (!QUERY.equals(range)) {
                page.setQuery(range);
                model = page.createDataModel(c);
                assertEquals(2, model.getRowCount());
                assertEquals("d", model.getValueAt(1, 1));
            }
        }
    }
}
