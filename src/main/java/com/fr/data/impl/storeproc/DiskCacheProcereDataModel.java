/*
 * Stored-procedure result model that moves rows from an in-memory list into a
 * MappedByteBufferTable and serves reads from that table. The constructor copies every value and
 * then clears the caller's list. The read methods and release are synchronized on the instance.
 */
package com.fr.data.impl.storeproc;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;

import java.util.List;

public final class DiskCacheProcereDataModel extends ProcedureDataModel {

    /**
     * Column-major store; it is transient, so it is not part of serialized state.
     */
    private transient MappedByteBufferTable mappedByteBuffer_table;

    public DiskCacheProcereDataModel(List list, String[] columnNames, String dsName) {
        super(columnNames, dsName);

        int rowCount = list.size();
        this.mappedByteBuffer_table = new MappedByteBufferTable(getColumnCount());

        int columnLength = columnNames.length;
        // Values are appended column by column, with all rows of column 0 first; each row must be
        // an Object[] with at least columnNames.length entries.
        for(int column = 0; column < columnLength; ++column) {
            for(int row = 0; row < rowCount; ++row) {
                Object value = ((Object[])list.get(row))[column];
                this.mappedByteBuffer_table.addValueAt(column, value);
            }
        }

        //释放缓存
        list.clear();
    }

    /**
     * 判断是否有rowIndex行数据
     *
     * @param rowIndex 行序号
     * @return 有则true，否则false
     */
    public synchronized boolean hasRow(int rowIndex) throws TableDataException {
        // Requires an existing table with at least one column; e.g. with 3 rows, hasRow(2) is true
        // and hasRow(3) is false.
        return this.mappedByteBuffer_table != null && this.mappedByteBuffer_table.columnCount() > 0 && this.mappedByteBuffer_table.rowCount() > rowIndex;
    }

    public synchronized int getRowCount() throws TableDataException {
        this.hasRow(2147483647);
        // The count is read straight from the table, so the table must exist.
        return this.mappedByteBuffer_table.rowCount();
    }

    public synchronized Object getValueAt(int rowNum, int columnIndex) throws TableDataException {
        // The table takes the column before the row, so the arguments are swapped here; a missing
        // row yields null.
        return this.hasRow(rowNum) ? this.mappedByteBuffer_table.getValueAt(columnIndex, rowNum) : null;
    }

    public synchronized void release() throws Exception {
        if (this.mappedByteBuffer_table != null) {
            // Clears the stored values; the table reference itself is kept.
            this.mappedByteBuffer_table.clear();
        }

    }

}
