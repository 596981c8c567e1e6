/*
 * Looks up formula variables in one row of a DataModel, so a formula can be evaluated against that
 * row. The special name $$$ yields the current value, and columns can be named or given as a
 * 1-based index. setRowIndex and setCurrentValue let one instance be reused as evaluation moves
 * from row to row.
 */
package com.fr.data;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.AtomColumnIndex;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * 仅包含有某行的值域
 */
public class SingleRowNameSpace extends AbstractNameSpace {
    private DataModel ds;
    private int rowIndex;
    private Object currentValue;

    public SingleRowNameSpace(DataModel ds, int rowIndex, Object value) {
        this.ds = ds;
        this.rowIndex = rowIndex;
        this.currentValue = value;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }


    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * 获得变量名称为columnName的变量.
     *
     * @param columnName 变量名
     * @param pro        CalculatorProvider
     * @return 变量
     */
    @Override
    public Object getVariable(Object columnName, CalculatorProvider pro) {
        if ("$$$".equals(columnName)) {
            return currentValue;
        }
        if (columnName instanceof ColumnRowRange) {
            columnName = ((ColumnRowRange) columnName).toString();
            // A reference with a colon, such as A1:B2, is a range and cannot be one value of one
            // row, so it gives null.
            if (((String) columnName).indexOf(":") > -1) {
                return null;
            }
        }
        // A null model or a negative row index makes every column lookup return null.
        if ((columnName instanceof String || columnName instanceof AtomColumnIndex) && ds != null && rowIndex >= 0) {
            int index = getColumnIndex(columnName);
            return DataCoreUtils.getTableDataValue(ds, rowIndex, index);
        }
        return null;
    }

    /**
     * 获得变量表示的列号
     *
     * @param columnName -
     * @return 列号
     */
    private int getColumnIndex(Object columnName) {
        if (columnName instanceof AtomColumnIndex) {
            // 列序号从1开始,转成从0开始的索引
            return ((AtomColumnIndex) columnName).getIndex() - 1;
        }
        String nn = (String) columnName;
        try {
            int columnIndex = ds.getColumnIndex(nn);
            // Integer.MIN_VALUE means the column was not found; a name like $price is then tried
            // again as price.
            if (columnIndex == Integer.MIN_VALUE && nn.startsWith("$")) {
                return ds.getColumnIndex(nn.substring(1));
            }
            return columnIndex;
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // Also returned after a TableDataException, which is only logged.
        return Integer.MIN_VALUE;
    }
}
