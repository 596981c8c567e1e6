/*
 * Rows are fetched through the cache base class into row_list. Each row check then moves every
 * waiting row from row_list into a MappedByteBufferTable and empties the list, so row_list is only
 * a short buffer and all reads go to the table.
 */
package com.fr.data.impl;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;

/**
 * Keeps the rows of its query in a temporary file (for results too large for memory): each row
 * read is moved from row_list to the file.
 */
public class DiskCacheDBDataModel extends AbstractCacheDBDataModel {

    private transient MappedByteBufferTable table;

    public DiskCacheDBDataModel(Connection database, String sql) {
        super(database, sql);
        row_list = new ArrayList();
    }

    protected boolean hasRow_alreadyCachedData(int rowIndex) throws TableDataException {
        if (!row_list.isEmpty()) {
            // The table is created once, when the first rows arrive, sized by the result's column
            // count.
            if (table == null) {
                table = new MappedByteBufferTable(getColumnCount());
            }
            for (Object row : row_list) {
                Object[] values = (Object[]) row;
                for (int i = 0; i < values.length; i++) {
                    table.addValueAt(i, values[i]);
                }
            }
            // Clearing the buffer stops the same rows from being copied into the table again on
            // the next check.
            row_list.clear();
        }
        return table != null && rowIndex < table.rowCount();
    }

    public synchronized int getRowCount() throws TableDataException {
        // hasRow is asked about the largest int index, a row past any real one; the count is then
        // read from the table.
        hasRow(Integer.MAX_VALUE);
        return table == null ? 0 : table.rowCount();
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // The table takes the column index first and the row index second, the reverse of this
        // method's arguments.
        return hasRow(rowIndex) ? table.getValueAt(columnIndex, rowIndex) : null;
    }

    public void tryDestroy() throws Exception {
        super.tryDestroy();
        // table is still null when no row was ever moved into it.
        if (table != null) {
            table.clear();
        }
    }
}
