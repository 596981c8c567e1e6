/*
 * Creates a stored procedure on the first live database and runs it through StoreProcedure. That
 * gives one model for the result set, named Table1, followed by one for the OUT parameter total.
 * The first call keeps the rows in memory. With the memory row limit lowered below the row count
 * and the flag set to true, the second call puts the result set in a disk-cached model, while the
 * OUT value stays in a memory model. Releasing the disk model empties it.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.LiveDatabases;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoreProcedureTest {

    @Test
    public void memoryAndDiskModelsOnMariaDB() throws Exception {
        JDBCDatabaseConnection db = LiveDatabases.all()[0];
        Connection conn = db.createConnection();
        Statement st = conn.createStatement();
        // Dropping first lets the test run again, since CREATE PROCEDURE fails when the procedure
        // already exists.
        st.execute("DROP PROCEDURE IF EXISTS frtest_parts");
        // Returns the rows seq 1..n with name 'part' + seq, and sets total = n * 10. With n = 2
        // that is the rows (1, part1) and (2, part2) and a total of 20.
        st.execute("CREATE PROCEDURE frtest_parts(IN n INT, OUT total INT) BEGIN "
                + "SELECT seq AS id, CONCAT('part', seq) AS name FROM (SELECT 1 AS seq UNION ALL SELECT 2 UNION ALL SELECT 3) t "
                + "WHERE seq <= n ORDER BY seq; SET total = n * 10; END");
        // This connection only sets up the procedure; StoreProcedure reaches the database through
        // db.
        conn.close();

        StoreProcedure procedure = new StoreProcedure();
        procedure.setDatabase(db);
        procedure.setQuery("frtest_parts");
        procedure.setDeclarations(new StoreProcedureParameter[]{
                new StoreProcedureParameter("n", StoreProcedureParameter.IN, Types.INTEGER),
                new StoreProcedureParameter("total", StoreProcedureParameter.OUT, Types.INTEGER)});
        Parameter n = new Parameter();
        n.setName("n");
        n.setValue(2);
        // Only the IN parameter n gets a value; total comes back from the call.
        procedure.setParameters(new ParameterProvider[]{n});

        ProcedureDataModel[] models = procedure.creatCacheableDataModel(Calculator.createCalculator(), false);
        assertEquals(2, models.length);
        assertTrue(models[0] instanceof MemCachedProcedureDataModel);
        assertEquals("Table1", models[0].getName());
        assertEquals(2, models[0].getRowCount());
        assertEquals("part2", models[0].getValueAt(1, 1));
        assertEquals("total", models[1].getName());
        // The value is compared through intValue so the assert does not depend on which Number
        // subclass is returned.
        assertEquals(20, ((Number) models[1].getValueAt(0, 0)).intValue());

        // A limit of 1 row is smaller than the 2 rows returned.
        procedure.setMaxMemRowCount(1);
        models = procedure.creatCacheableDataModel(Calculator.createCalculator(), true);
        assertTrue(models[0] instanceof DiskCacheProcereDataModel);
        assertEquals(2, models[0].getRowCount());
        assertEquals("part1", models[0].getValueAt(0, 1));
        // Column 0 of the second row is id 2.
        assertEquals(2, ((Number) models[0].getValueAt(1, 0)).intValue());
        assertTrue(models[1] instanceof MemCachedProcedureDataModel);
        models[0].release();
        // After release the disk model reports no rows.
        assertEquals(0, models[0].getRowCount());
    }
}
