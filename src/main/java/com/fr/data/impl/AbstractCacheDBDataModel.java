/*
 * Reads a SQL result set lazily and caches each row as an Object[] in row_list. hasRow(index)
 * answers from the cache when it can. Otherwise it runs iterateResultSet with the inner listener,
 * which builds one array per row, appends it and reports whether the subclass now holds the target
 * row. Subclasses decide what "cached" means through hasRow_alreadyCachedData and can see each
 * cell through hasRow_g.
 */
package com.fr.data.impl;

import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.stable.monitor.MemoryAlarmException;

import java.util.List;

/**
 * <p>
 * 数据进行一次性缓存的DB采集方式
 * </p>
 */
public abstract class AbstractCacheDBDataModel extends AbstractDBDataModel {

    protected transient List row_list;

    /**
     * The listener shares row_list with the outer instance. Each row gets a fresh array in
     * beforeGetValuesByRowIndex, so cached rows never share storage.
     */
    private TarRowIndexIterateResultSetListener iListener = new TarRowIndexIterateResultSetListener() {
        private Object[] tmpObjectArray;

        protected void init() {
        }

        protected boolean beforeGetValuesByRowIndex(final int columnCount) {
            tmpObjectArray = new Object[columnCount];
            return true;
        }

        protected void afterGetValueByColumnRowIndex(final Object value,
                                                     final int columnIndex) throws TableDataException {
            tmpObjectArray[columnIndex] = value;
            AbstractCacheDBDataModel.this.hasRow_g(columnIndex, value);
        }

        protected boolean afterGetValuesByRowIndex()
                throws TableDataException {
            // The row is appended before the check, so the check already sees the row just read.
            AbstractCacheDBDataModel.this.row_list.add(tmpObjectArray);
            return AbstractCacheDBDataModel.this
                    .hasRow_alreadyCachedData(this.getTarRowIndex());

        }

        protected void exceptionOnGetValueByColumnRowIndex(final int columnIndex) {
            // A cell that failed to read is stored as null, so the row is still cached with full
            // width.
            tmpObjectArray[columnIndex] = null;
        }

        protected void afterIterator() {
        }
    };

    public AbstractCacheDBDataModel(final Connection conn,
                                    final String sql) {
        super(conn, sql);
    }

    public boolean hasRow(final int index) throws TableDataException {
        // Negative indexes are rejected, and subclasses may narrow the range.
        if (!this.hasRow_validateRowIndex(index)) {
            return false;
        }
        if (this.hasRow_alreadyCachedData(index)) {
            return true;
        }
        // 已经取完所有行, 不再去结果集中取
        if (this.isCheckRowOver())
            return false;
        try {
            // The target index must be set before iterating, because afterGetValuesByRowIndex
            // reads it.
            iListener.setTarRowIndex(index);
            this.iterateResultSet(iListener);
        } catch (MemoryAlarmException fex) {
            // Memory alarms are rethrown with the same message, without releasing the connection
            // and without marking the rows as over.
            throw new MemoryAlarmException(fex.getMessage());
        } catch (Exception e) {
            try {
                this.releaseConnection();
            } catch (Exception ex) {
                FRLogger.getLogger().error("Error happens while releaseConnection");
            }
            if (e.getCause() != null) {
                FRLogger.getLogger().error(
                        "Caused By:" + e.getCause().getMessage(),
                        e.getCause());
            }

            // Marks the rows as over after a failure, so later hasRow calls for uncached rows
            // return false instead of reading the result set again.
            this.setCheckRowOverState(true);
            throw new TableDataException(e.getMessage(), e);
        }

        // Checked again after the iteration, because the result set may end before the target row
        // is reached.
        return this.hasRow_alreadyCachedData(index);

    }

    protected boolean hasRow_validateRowIndex(final int index) {
        return index >= 0;
    }

    protected abstract boolean hasRow_alreadyCachedData(int rowIndex)
            throws TableDataException;

    /**
     * Called for each cell value read, right after it is stored in the current row's array.
     */
    protected void hasRow_g(final int columnIndex, Object value) throws TableDataException {
        // 默认不做处理, 供子类在取到每个单元格的值时使用
    }
}
