package com.fr.form.data;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A value bound to a column of a table data of the template, written "ds1.name".
 */
public class DataBinding implements XMLable, Serializable {

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * The binding of a text "table data name.column name", null when the text has no ".".
     */
    public static DataBinding String2DataBinding(String text) {
        // The text is split at the first dot and both parts are trimmed, so "ds1. a.b" gives table
        // data "ds1" and column "a.b".
        int dot = text == null ? -1 : text.indexOf('.');
        return dot < 0 ? null : new DataBinding(text.substring(0, dot).trim(), text.substring(dot + 1).trim());
    }

    /**
     * The column's values in the table data the calculator's table data source names: the first
     * one, or all of them (each once with removeRepeat) as an FArray when multiple. Null when the
     * table data or the column is not there.
     */
    public Object getValue(Calculator calculator, boolean multiple, boolean removeRepeat) throws TableDataException {
        // No table data source on the calculator, or no table data of that name, gives null.
        TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        TableData tableData = source == null ? null : source.getTableData(dataSourceName);
        if (tableData == null) {
            return null;
        }
        DataModel dm = tableData.createDataModel(calculator);
        int column = dm.getColumnIndex(dataBindingKey);
        // Both bounds are checked, so a missing column, with its negative index, returns null.
        if (column < 0 || column >= dm.getColumnCount()) {
            return null;
        }
        if (!multiple) {
            // Only the first row is used, and an empty model gives null.
            return dm.getRowCount() > 0 ? dm.getValueAt(0, column) : null;
        }
        List<Object> values = new ArrayList<Object>();
        for (int row = 0, count = dm.getRowCount(); row < count; row++) {
            Object value = dm.getValueAt(row, column);
            // contains scans the list each time, so removing repeats grows with rows squared.
            // Values keep their first-seen order.
            if (!removeRepeat || !values.contains(value)) {
                values.add(value);
            }
        }
        return new FArray(values);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            dataSourceName = reader.getAttrAsString("dsName", null);
            dataBindingKey = reader.getAttrAsString("columnName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // There is no tag of its own: the attributes go into the element the caller opened.
        writer.attr("dsName", dataSourceName).attr("columnName", dataBindingKey);
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        // Equal bindings join to the same text, so they get equal hashes.
        return toString().hashCode();
    }

    public String toString() {
        return StringUtils.join(".", new Object[]{dataSourceName, dataBindingKey});
    }

    public Object clone() throws CloneNotSupportedException {
        // The fields are immutable strings, so a shallow copy is enough.
        return super.clone();
    }
}
