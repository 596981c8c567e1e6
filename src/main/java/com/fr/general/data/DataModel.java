package com.fr.general.data;

/**
 * Rows and columns of a table data, read by index. Indexes start at 0.
 */
public interface DataModel {

    /**
     * A model with no columns and no rows.
     */
    DataModel EMPTY_DATAMODEL = new EmptyDataModel();

    int getColumnCount() throws TableDataException;

    /**
     * @return the index of the named column, or Integer.MIN_VALUE when there is none
     */
    int getColumnIndex(String columnName) throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    boolean hasRow(int rowIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds (result sets, cached rows).
     */
    void release() throws Exception;

    /**
     * Holds no state, so the one instance in EMPTY_DATAMODEL can be shared. Every row lookup
     * misses and release does nothing.
     */
    class EmptyDataModel implements DataModel {
        public int getColumnCount() {
            return 0;
        }

        public int getColumnIndex(String columnName) {
            // The not-found value getColumnIndex documents; callers test for it, not for -1.
            return Integer.MIN_VALUE;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        public void release() {
        }
    }
}
