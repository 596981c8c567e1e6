/*
 * Base for table data that supplies rows and columns itself. createDataModel creates a new
 * instance of the concrete class through its no-argument constructor, gives it the calculator's
 * processed parameters and wraps it in EmbDataModel, which forwards calls to that new instance.
 * Fields other than parameters are not carried into it, so the instance that createDataModel is
 * called on is never read for data.
 */
package com.fr.data;

import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * 数据集的抽象类
 * 
 */
public abstract class AbstractTableData extends AbstractParameterTableData {

    
    /**
     * Adapter that lets the new instance act as a DataModel; getColumnIndex comes from
     * AbstractDataModel's cached search.
     */
    private static class EmbDataModel extends AbstractDataModel implements DataModel {
        private AbstractTableData tableData;

        
        private EmbDataModel(AbstractTableData tableData) {
            this.tableData = tableData;
        }

        public int getColumnCount() throws TableDataException {
            return tableData.getColumnCount();
        }

        public String getColumnName(int index) throws TableDataException {
            return tableData.getColumnName(index);
        }

        public int getRowCount() throws TableDataException {
            return tableData.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            return tableData.getValueAt(rowIndex, columnIndex);
        }

        public boolean hasRow(int rowIndex) throws TableDataException {
            return tableData.hasRow(rowIndex);
        }

        public void release() throws Exception {
            tableData.release();
        }
    }

    public DataModel createDataModel(Calculator calculator) {
        AbstractTableData tmpTableData = null;

        try {
            // Needs an accessible no-argument constructor; on failure the error is logged and the
            // empty model returned.
            tmpTableData = (AbstractTableData) getClass().newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);

            return DataModel.EMPTY_DATAMODEL;
        }
        // Processed from this instance's parameters, replacing whatever the new instance's
        // constructor set.
        tmpTableData.parameters = super.processParameters(calculator);

        return new EmbDataModel(tmpTableData);
    }

    public abstract int getColumnCount() throws TableDataException;

    public abstract String getColumnName(int col) throws TableDataException;

    public abstract int getRowCount() throws TableDataException;

    public abstract Object getValueAt(int row, int col);

    /**
     * 是否拥有此行
     * 
     * @param rowIndex
     *            行号
     * @return true 则拥有此行
     * @throws TableDataException
     *             table data exception
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        return (rowIndex >= 0 && rowIndex < getRowCount());
    }

    public void release() throws Exception {

    }

    /**
     * 相等
     * 
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Adds only a type check to the parent's parameter comparison.
        return super.equals(obj) && obj instanceof AbstractTableData;
    }
}
