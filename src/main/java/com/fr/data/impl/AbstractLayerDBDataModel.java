/*
 * Reads a database result set forward only, one row at a time. hasRow moves a shared cursor
 * (currentRowIndex and currentRowValue) toward the requested row through a listener that skips
 * rows until it reaches the target and copies only that row's values. getValueAt then reads cells
 * from that single cached row. Subclasses supply hooks that map the requested index, handle a
 * target behind the cursor, detect the last row and react when a scan ends without a row.
 * shortcutGetRowCount runs a separate count query on its own connection and caches the result, and
 * a read failure releases the connection, marks the rows as exhausted and is rethrown as
 * TableDataException.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataQueryProcessor;

import java.sql.ResultSet;
import java.sql.Statement;

public abstract class AbstractLayerDBDataModel extends AbstractDBDataModel {
	/**
	 * Count query that takes priority in shortcutGetRowCount; while it is null, a stored-procedure
	 * query cannot be counted and other queries get their count SQL from the processor or the
	 * dialect.
	 */
	private String rowCountQuery = null;    // the count sql.
	
	/**
	 * Optional source of a count query, consulted only when rowCountQuery is null and its count
	 * query is not blank.
	 */
	private DataQueryProcessor dataQueryProcessor;
    /**
     * 注意：
     * 1.这里假定了第一行的行号为0,也就是说调用getValueAt时第一个参数传0会取第一行
     * 2.假定了消息通知是顺序通知的
     */
    private transient Object[] currentRowValue = null;
    /**
     * -1 means no row has been read yet; the listener adds one for each row it passes, so after a
     * successful hasRow it names the row held in currentRowValue.
     */
    private transient int currentRowIndex = -1;    // current row index.

    /**
     * Divisor that turns elapsed milliseconds into whole seconds for the log; integer division
     * makes 1999 ms log as 1 s.
     */
    private static final long ONE_SECOND = 1000;

    private LayerIterateResultSetListener iListener = new LayerIterateResultSetListener();

    public AbstractLayerDBDataModel(Connection database, String query) {
        super(database, query);
    }


    /**
     * Puts the cursor back to its start state, with no row read and no cached values.
     */
    protected void initRowValueStatus() {
        this.currentRowIndex = -1;
        this.currentRowValue = null;
    }

    /**
     * Returns the value for the <code>cell</code> at <code>columnIndex</code>
     * and <code>rowIndex</code>.
     *
     * 当前数据集为只前进的数据集所以，此方法不支持回溯。
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // Reads from the single cached row, so a cell is found only after hasRow has moved the
        // cursor onto rowIndex; a row that does not exist yields null for every column.
        return hasRow(rowIndex)? this.currentRowValue[columnIndex] : null;
    }

    public int getRowCount() throws TableDataException{
        return shortcutGetRowCount();
    }
    
    protected abstract int hasRow_rowIndex2Get(int rowIndex);
    
  	protected boolean hasRow_3rd_condition(int rowIndex) {
        return rowIndex < this.currentRowIndex;
  	}

  
    protected abstract void hasRow_3rd_condition_action(int rowIndex) throws TableDataException;

    protected abstract boolean hasRow_isLastRow(int rowIndex);
    
    protected abstract void hasRow_after_iterate_resultset(int rowIndex);
  

	public DataQueryProcessor getDataQueryProcessor() {
		return dataQueryProcessor;
	}

	public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
		this.dataQueryProcessor = dataQueryProcessor;
	}
    
    /**
     * @param rowIndex
     * @return if the model has row.
     */
    public boolean hasRow(int rowIndex) throws TableDataException {

        // Subclasses map the requested index to the cursor position to seek; this runs before the
        // negative check, so the hook also receives negative indexes.
        int tempRowIndex = hasRow_rowIndex2Get(rowIndex);

        if (rowIndex < 0) {
            return false;
        }

        // Same row as last time: the cached values are still valid and nothing needs to be read.
        if (tempRowIndex == this.currentRowIndex) {
            return true;
        }

        // 这里需要顺序向前查找
        if (hasRow_3rd_condition(tempRowIndex)) {
            hasRow_3rd_condition_action(rowIndex);	
        } else {
            // 如果以前检测到没有了，就直接返回false
            if (this.isCheckRowOver()) {
                return false;
            }
        }

        // The listener skips rows until the cursor reaches the target. For example, with the
        // cursor at -1 and target 2 it skips rows 0 and 1 and fills currentRowValue from row 2.
        // Its returnValue is true when a row was found or the subclass flagged the last row.
        try {
            iListener.setTarRowIndex(tempRowIndex);
            iterateResultSet(iListener);
        } catch (Exception e) {
            // dealWithException always throws, so a read failure never reaches the return below.
            dealWithException(e, rowIndex);
        }

        return iListener.returnValue;
    }


    /**
     * @return the row count of the resultset
     */
    protected int shortcutGetRowCount() {
        // -1 means not yet counted; a failed count leaves Integer.MIN_VALUE, which later calls
        // return here instead of trying again.
        if (shortcutRowCount != -1) {
            return shortcutRowCount;
        }
        long start = System.currentTimeMillis();
        String countSql = rowCountQuery;
        // A stored procedure has no count SQL to derive, so without rowCountQuery the count is
        // marked unavailable and the call fails.
        if ((countSql == null) && DBUtils.isProcedure(sql)) {
            shortcutRowCount = Integer.MIN_VALUE;   // 不可以获得行数
            FRLogger.getLogger().error(Inter.getLocText("FR-DBTableData_Not_Get_RowCount"));
            throw new RuntimeException(Inter.getLocText("FR-DBTableData_Not_Get_RowCount"));
        }
        java.sql.Connection conn = null;
        try {
        	conn = database.createConnection();
            // The dialect is built lazily from the first opened connection and reused afterwards.
            if(dialect == null){
            	dialect =  DialectFactory.generateDialect(conn);
            }
            if(countSql == null){
            	if (dataQueryProcessor != null && StringUtils.isNotBlank(dataQueryProcessor.getCountQuery())) {
            		countSql = dataQueryProcessor.getCountQuery();
            	} else {
            		countSql = dialect.getCountSql(sql);
            	}
            }
            FRLogger.getLogger().info("RowCount SQL:\n" + countSql);
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(countSql);
            // The count query returns one row with the count in its first column.
            rs.next();
            shortcutRowCount = rs.getInt(1);
            rs.close(); 
            stmt.close();
        } catch (Exception e) {
            shortcutRowCount = Integer.MIN_VALUE;//不可以获得行数
            FRLogger.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } finally {
            DBUtils.closeConnection(conn);
        }
        long end = System.currentTimeMillis();
        FRLogger.getLogger().info("RowCount costs " + (end - start) / ONE_SECOND + " s.");
        return shortcutRowCount;
    }

    /**
     * Releases the connection and ignores any failure there, so the original error is the one
     * reported. It then marks the rows as checked over, so later forward lookups return false
     * without touching the database, and throws with the query and row index attached.
     */
    protected void dealWithException(Exception e, int rowIndex) throws TableDataException{
        try {
            releaseConnection();
        } catch (Exception ex) {
        }
        this.setCheckRowOverState(true);
        throw new TableDataException(e.getMessage() + "\nQuery is:" + this.sql + "\nrowIndex to get is:" + rowIndex, e);

    }

    /**
     * Drives the forward scan for hasRow and writes straight into the outer cursor fields; one
     * instance serves every call, with its target reset each time.
     */
    private class LayerIterateResultSetListener extends TarRowIndexIterateResultSetListener{
        private boolean returnValue;
        protected void init() {
            returnValue = false;
        }

        /**
         * Advances the cursor for every row it sees and asks for column values only once the
         * target is reached.
         */
        protected boolean beforeGetValuesByRowIndex(int columnCount) {
            currentRowIndex++;
            if(currentRowIndex >= getTarRowIndex()){
                currentRowValue = new Object[columnCount];
                return true;
            }
            return false;
        }

        protected void afterGetValueByColumnRowIndex(Object value, int columnIndex) throws TableDataException {
            currentRowValue[columnIndex] = value;
        }

        protected void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
            // A column that fails to read is stored as null, so the rest of the row stays usable.
            currentRowValue[columnIndex] = null;
        }

        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            returnValue = true;
            return true; // 得到值后立即返回
        }

        /**
         * Runs when the scan ends; if no row was found, the subclass is told how far the cursor
         * got.
         */
        protected void afterIterator() {
            if(!returnValue){
                hasRow_after_iterate_resultset(currentRowIndex);
            }
        }

        /**
         * Lets the subclass end the scan early by declaring the current row the last one, which
         * counts as a row found.
         */
        protected boolean checkLastAndBreak() {
            if(hasRow_isLastRow(currentRowIndex)){
                returnValue = true;
                return true;
            }
            return false; //继续检测
        }
    }
}
