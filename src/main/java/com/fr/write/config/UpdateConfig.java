package com.fr.write.config;

import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Updates the rows the key columns match with the other columns; a column set to skip while
 * unmodified is left out when its cell is unmodified.
 */
public class UpdateConfig extends DMLConfig {

    /**
     * @return the rows updated, 0 when no column is to be set, -1 without key columns or table
     */
    protected int dmlSubmit(Connection conn, Calculator c, Object[] mark, Map self) throws SQLException {
        Where where = generateWhere(conn, mark);
        // -1 tells the caller nothing ran: there are no valid key columns to match rows by, or no
        // table to update.
        if (!Where.validate(where) || table == null) {
            return -1;
        }
        Update update = new Update(getTable(c), where, getDialect(conn));
        boolean hasColumn = false;
        for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
            if (!isSkipped(getColumnConfig(i), c)) {
                String name = getColumnName(i);
                // mark is indexed like the column configs, so mark[i] is the value for column i.
                update.addColumn(name, getColumnType(name, conn), mark[i]);
                hasColumn = true;
            }
        }
        // When every column is skipped there is nothing to set, so no statement runs and 0 is
        // returned.
        return hasColumn ? update.execute(conn) : 0;
    }

    protected int dmlSubmitBatch(int markIndex, Connection conn, Calculator c, Object[] mark, Map self)
            throws SQLException {
        return dmlSubmit(conn, c, mark, self);
    }

    /**
     * The update is ignored when the row is unmodified: every column but the keys is skipped while
     * unmodified, and is unmodified. The submit jobs do not run for such a row.
     */
    protected boolean isIgnoreUpdate(Calculator c) {
        boolean ignored = false;
        for (int i = 0, size = getColumnConfigCount(); i < size; i++) {
            ColumnConfig column = getColumnConfig(i);
            if (!column.isKey()) {
                if (!isSkipped(column, c)) {
                    return false;
                }
                // ignored stays false when every column is a key, so a row with only key columns
                // is never ignored.
                ignored = true;
            }
        }
        return ignored;
    }

    private static boolean isSkipped(ColumnConfig column, Calculator c) {
        // Key columns are never set here; only the other columns can go into the update.
        return column.isKey() || (column.isSkipUnmodified() && !column.isModified(c));
    }

    public String toString() {
        return "update " + table + " " + super.toString();
    }
}
