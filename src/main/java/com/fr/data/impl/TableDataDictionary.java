/*
 * Turns two columns of a table data into dictionary entries. On the first entrys call a data model
 * is built from the table data and cached; later calls reuse it until reset() or clone() clears
 * it. Each row becomes a key/value pair, and a stored column name, when set, wins over the stored
 * index and is looked up in the model on every read. readXML and writeXML carry the settings as
 * KeyColumn, ValueColumn and TableData elements next to what the base class writes.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dictionary whose models and views are two columns of a table data. A column is named, or given
 * by its index (from 0) when it has no name.
 */
public class TableDataDictionary extends AbstractDict {

    private TableData tableData;
    private int keyColumnIndex = 0;
    private int valueColumnIndex = 0;
    private String keyColumnName;
    private String valueColumnName;

    /**
     * Cached model from the first entrys call; being transient it is null after deserialization,
     * so the next call builds it again.
     */
    private transient DataModel dataModel;

    public TableDataDictionary() {
    }

    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        this.tableData = tableData;
        this.keyColumnIndex = keyColumnIndex;
        this.valueColumnIndex = valueColumnIndex;
    }

    public TableData getTableData() {
        return tableData;
    }

    public int getKeyColumnIndex(DataModel dm) throws TableDataException {
        // With a name set the index is ignored, and the name is looked up in the given model each
        // time, so a column that moves keeps matching.
        return keyColumnName == null ? keyColumnIndex : dm.getColumnIndex(keyColumnName);
    }

    public int getValueColumnIndex(DataModel dm) throws TableDataException {
        return valueColumnName == null ? valueColumnIndex : dm.getColumnIndex(valueColumnName);
    }

    /**
     * The names of the table data's parameters.
     */
    public String[] dependence(CalculatorProvider calculator) {
        List<String> names = new ArrayList<String>();
        // The provider is cast, so it must be a Calculator; with no table data no parameter names
        // are added.
        ParameterProvider[] ps = tableData == null ? null : tableData.getParameters((Calculator) calculator);
        for (int i = 0; ps != null && i < ps.length; i++) {
            names.add(ps[i].getName());
        }
        // Parameter names go after the base class's names; duplicates are not removed.
        return (String[]) ArrayUtils.addAll(super.dependence(calculator), names.toArray(new String[names.size()]));
    }

    /**
     * The rows of the table data (computed once until reset), each as key column to value column.
     */
    public Iterator entrys(Calculator calculator) {
        List<MV> entries = new ArrayList<MV>();
        if (tableData == null) {
            return entries.iterator();
        }
        // Only the first call's calculator shapes the model: a later call with other parameter
        // values still gets the cached rows until reset() is called.
        if (dataModel == null) {
            // A null calculator is replaced by a fresh one, so the table data is computed without
            // caller parameters.
            dataModel = tableData.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
        }
        try {
            // Indexes are looked up against the cached model on every call, so a changed column
            // name takes effect without a reset.
            int key = getKeyColumnIndex(dataModel);
            int value = getValueColumnIndex(dataModel);
            for (int row = 0, count = dataModel.getRowCount(); row < count; row++) {
                entries.add(new MV(dataModel.getValueAt(row, key), dataModel.getValueAt(row, value)));
            }
        } catch (TableDataException e) {
            // entrys declares no checked exceptions, so a table data failure comes out as a
            // RuntimeException with the same message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        // All rows are copied into a new list first, so the caller's iterator never reads the
        // model lazily.
        return entries.iterator();
    }

    public void reset() {
        // The next entrys call creates the model again from the table data.
        dataModel = null;
    }

    public void readXML(XMLableReader reader) {
        // The base class reads its own part first; tags that match none of the three below are
        // ignored.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TableData".equals(tagName)) {
                tableData = DataCoreXmlUtils.readXMLTableData(reader);
            } else if ("KeyColumn".equals(tagName)) {
                keyColumnIndex = reader.getAttrAsInt("index", 0);
                // The name defaults to null, so an element without it falls back to the index read
                // just above.
                keyColumnName = reader.getAttrAsString("name", null);
            } else if ("ValueColumn".equals(tagName)) {
                valueColumnIndex = reader.getAttrAsInt("index", 0);
                valueColumnName = reader.getAttrAsString("name", null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("KeyColumn").attr("index", keyColumnIndex).attr("name", keyColumnName).end();
        writer.startTAG("ValueColumn").attr("index", valueColumnIndex).attr("name", valueColumnName).end();
        DataCoreXmlUtils.writeXMLTableData(writer, tableData);
    }

    /**
     * The cached model is left out, so two dictionaries with the same settings are equal whether
     * or not either has loaded rows; condition comes from the base class.
     */
    public boolean equals(Object obj) {
        return obj instanceof TableDataDictionary
                && ComparatorUtils.equals(tableData, ((TableDataDictionary) obj).tableData)
                && keyColumnIndex == ((TableDataDictionary) obj).keyColumnIndex
                && valueColumnIndex == ((TableDataDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(keyColumnName, ((TableDataDictionary) obj).keyColumnName)
                && ComparatorUtils.equals(valueColumnName, ((TableDataDictionary) obj).valueColumnName)
                && ComparatorUtils.equals(condition, ((TableDataDictionary) obj).condition);
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary dict = (TableDataDictionary) super.clone();
        if (tableData != null) {
            dict.tableData = (TableData) tableData.clone();
        }
        // The copy must not share the original's rows; it loads its own model on first use.
        dict.dataModel = null;
        return dict;
    }
}
