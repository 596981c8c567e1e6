/*
 * On each live database, checks that an AbstractTableObject subclass creates its table with the
 * declared columns and a unique key, then adds a missing column to the existing table, and that a
 * row written through Insert reads back through Select. Parts declares its columns in initColumns,
 * names its table in getTable, and adds price through findColumnInTable and addColumnsToTable only
 * when it is absent.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.LiveDatabases;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.UniqueKey;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AbstractTableObjectTest {

    /**
     * A table that gains a price column when an old version of it is found.
     */
    private static class Parts extends AbstractTableObject {
        protected void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(10), false, true);
            addColumn("name", Types.VARCHAR, new ColumnSize(50));
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }

        public Table getTable() {
            return new Table("fr_parts");
        }

        /**
         * Checking first makes the call repeatable: on a table that already has price it adds
         * nothing.
         */
        public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
            if (!findColumnInTable("price", conn, getTable())) {
                addColumnsToTable(new Column("price", Types.NUMERIC, new ColumnSize(10)), conn, getTable(), dialect);
            }
        }
    }

    @Test
    public void createAndAlterOnMariaDBPostgreSQLAndHSQLDB() throws Exception {
        for (JDBCDatabaseConnection db : LiveDatabases.all()) {
            Connection conn = db.createConnection();
            try {
                // No statements are passed, so this only drops fr_parts; checkExist then shows the
                // table is absent before createTable and present after it.
                LiveDatabases.reset(conn, "fr_parts");
                Parts parts = new Parts();
                UniqueKey key = new UniqueKey();
                // The unique key is on name and uses the same type and size as the name column
                // from initColumns.
                key.addColumn(new Column("name", Types.VARCHAR, new ColumnSize(50)));
                parts.addUniqueKey(key);
                assertFalse(parts.checkExist(conn));
                parts.createTable(conn);
                assertTrue(parts.checkExist(conn));
                // Price is not among the columns from initColumns, so a new table lacks it until
                // addNewColumnCompatibleOld runs.
                assertFalse(parts.findColumnInTable("price", conn, parts.getTable()));

                parts.addNewColumnCompatibleOld(conn, DialectFactory.generateDialect(conn));
                assertTrue(parts.findColumnInTable("price", conn, parts.getTable()));

                Insert insert = new Insert(parts.getTable());
                // The id value is the string "7" and price the int 12, each paired with a JDBC
                // type instead of being given in its Java type.
                insert.addColumn("id", Types.INTEGER, "7");
                insert.addColumn("name", Types.VARCHAR, "bolt");
                insert.addColumn("price", Types.NUMERIC, 12);
                assertEquals(1, insert.execute(conn));
                Select select = new Select(parts.getTable(), DialectFactory.generateDialect(conn));
                select.addColumnName("price");
                PreparedStatement ps = select.createPreparedStatement(conn);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                // compareTo is used instead of equals because BigDecimal.equals also compares
                // scale, and the NUMERIC column may return 12 with a non-zero scale.
                assertEquals(0, new BigDecimal(12).compareTo(rs.getBigDecimal(1)));
                ps.close();
            } finally {
                // Closing in finally lets the next database run even after a failed assertion.
                conn.close();
            }
        }
    }
}
