/*
 * Checks that CacheManager's shared instance caches a query result per database and SQL text.
 * Repeating a get returns the same model. A memory limit of 1 means that after another query the
 * first result is built anew. A time to live of one second makes an entry new again after a sleep
 * of 1.1 seconds. These config changes are made on the shared instance.
 */
package com.fr.file;

import com.fr.data.core.db.LiveDatabases;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.sql.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class CacheManagerTest {

    @Test
    public void getCachesAQueryResult() throws Exception {
        JDBCDatabaseConnection db = LiveDatabases.all()[2];
        Connection conn = db.createConnection();
        // Sets up table cache_parts with the rows (1, 'bolt') and (2, 'nut').
        LiveDatabases.reset(conn, "cache_parts", "CREATE TABLE cache_parts (id INT, name VARCHAR(20))",
                "INSERT INTO cache_parts VALUES (1, 'bolt')", "INSERT INTO cache_parts VALUES (2, 'nut')");
        conn.close();

        CacheManager manager = CacheManager.getInstance();
        String all = "SELECT * FROM cache_parts ORDER BY id";
        AbstractDBDataModel first = manager.get(db, all, -1);
        assertEquals(2, first.getRowCount());
        assertEquals("nut", first.getValueAt(1, 1));
        // The same database and SQL give back the very same model object.
        assertSame(first, manager.get(db, all, -1));

        manager.getDbConfig().setMaxMemSize(1);
        // Running a different query under the limit of 1 means the next get of all returns a
        // different object.
        manager.get(db, "SELECT id FROM cache_parts", -1);
        assertNotSame(first, manager.get(db, all, -1));

        // Raises the limit back up so that only the time to live decides what happens below.
        manager.getDbConfig().setMaxMemSize(1 << 20);
        manager.getDbConfig().setTimeToLiveSeconds(1);
        AbstractDBDataModel cached = manager.get(db, all, -1);
        cached.getRowCount();
        assertSame(cached, manager.get(db, all, -1));
        // 1100 ms is longer than the 1-second time to live.
        Thread.sleep(1100);
        assertNotSame(cached, manager.get(db, all, -1));
    }
}
