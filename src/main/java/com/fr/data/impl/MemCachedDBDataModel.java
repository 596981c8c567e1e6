/*
 * Caches every row read in memory, in row_list, one Object[] per row. Row checks, the row count
 * and value reads all work from that list.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.ArrayList;

/**
 * Keeps the rows of its query in memory as they are read.
 */
public class MemCachedDBDataModel extends AbstractCacheDBDataModel {

    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
        row_list = new ArrayList();
    }

    protected boolean hasRow_alreadyCachedData(int rowIndex) {
        // For example, with 5 rows cached, index 4 is already held and index 5 is not.
        return rowIndex < row_list.size();
    }

    public synchronized int getRowCount() throws TableDataException {
        // hasRow is asked about the largest int index, beyond any real row, before the list's size
        // is taken.
        hasRow(Integer.MAX_VALUE);
        return row_list.size();
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return hasRow(rowIndex) ? ((Object[]) row_list.get(rowIndex))[columnIndex] : null;
    }

    public void tryDestroy() throws Exception {
        super.tryDestroy();
        // The cached rows are dropped after the release done by the superclass.
        row_list.clear();
    }
}
