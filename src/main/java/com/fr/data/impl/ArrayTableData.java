package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * Table data over arrays held by reference, as passed to the constructor.
 */
public class ArrayTableData extends AbstractParameterTableData {
    private String[] columnNames;   // Column names.
    private Object[][] rowData;    // Row data.

    /**
     * Built once and reused for every calculator, since the data does not depend on parameters.
     */
    private transient DataModel dataModel = null;

    public ArrayTableData(String[] columnNames, Object[][] rowData) {
        this.columnNames = columnNames;
        this.rowData = rowData;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ArrayTableData)) {
            return false;
        }

        // Equality compares the column names and the full row contents.
        return super.equals(obj)
                && ComparatorUtils.equals(this.columnNames, ((ArrayTableData)obj).columnNames)
                && ComparatorUtils.equals(this.rowData, ((ArrayTableData)obj).rowData);
    }

    public  DataModel createDataModel(Calculator calculator) {
        if(dataModel == null){
            dataModel = new ArrayResultSet();
        }

        return dataModel;
    }

    private class ArrayResultSet extends AbstractDataModel {
        /**
        * Returns the number of columns in the model. A <code>JTable</code>
        * uses this method to determine how many columns it should create and
        * display by default.
        *
        * @return the number of columns in the model
        * @see #getRowCount
        */
        public int getColumnCount() {
            // The column count comes from columnNames, so every row needs at least that many
            // entries.
            return columnNames.length;
        }

        /**
        * Returns the name of the column at <code>columnIndex</code>. This is
        * used to initialize the table's column header name. Note: this name does
        * not need to be unique; two columns in a table can have the same name.
        *
        * @param columnIndex        the index of the column
        * @return the name of the column
        */
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
        * Returns the number of rows in the model. A <code>JTable</code> uses
        * this method to determine how many rows it should create and display.
        * This method should be quick, as it is called frequently during
        * rendering.
        *
        * @return the number of rows in the model
        * @see #getColumnCount
        */
        public int getRowCount() {
            return rowData.length;
        }

        /**
        * Returns the value for the <code>cell</code> at <code>columnIndex</code>
        * and <code>rowIndex</code>.
        *
        * @param    rowIndex        the row whose value is to be queried
        * @param    columnIndex     the column whose value is to be queried
        * @return   the value Object at the specified cell
        */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // No bounds check: an index outside either array throws
            // ArrayIndexOutOfBoundsException.
            return rowData[rowIndex][columnIndex];
        }

        /**
         * Nothing to release; the data lives in the arrays.
         */
        @Override
        public void release() throws Exception {
            // do nothing

        }
    }
}
