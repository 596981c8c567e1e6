package com.fr.write.config;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.StableUtils;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collection;

/**
 * One column a DMLConfig writes: its name, whether it is a key (a condition of update and
 * delete), whether an update skips it while its cell is unmodified, and its value: a parameter,
 * a formula, a cell (ColumnRow, or a ColumnRowGroup taken row by row), a widget or a constant.
 * The writing report tells which cells of the row being written were modified or deleted through
 * the calculator attributes MODIFIED_CELLS and DELETED_CELLS (collections of ColumnRow).
 */
public class ColumnConfig implements XMLable {

    public static final String XML_TAG = "ColumnConfig";
    /**
     * Both are set by the writing report on the calculator. A value that is no Collection marks
     * nothing.
     */
    public static final CalculatorKey MODIFIED_CELLS = CalculatorKey.createKey("modified_cells");
    public static final CalculatorKey DELETED_CELLS = CalculatorKey.createKey("deleted_cells");

    private String columnName;
    private Object columnValue;
    private boolean isKey = false;
    private boolean skipUnmodified = false;

    public ColumnConfig() {
    }

    public ColumnConfig(String columnName, Object columnValue, boolean isKey) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    /**
     * A value that is no cell counts as modified.
     */
    public boolean isModified(Calculator c) {
        // Parameters, formulas, widgets and constants always count as modified, so a
        // skipUnmodified column with such a value is still written.
        return !isCellValue() || isMarked(c, MODIFIED_CELLS);
    }

    /**
     * Whether the row of this column's cell was deleted.
     */
    public boolean isDeleted(Calculator c) {
        // A value that is no cell is never deleted.
        return isDeletedColumnRow(c);
    }

    public boolean isDeletedColumnRow(Calculator c) {
        return isCellValue() && isMarked(c, DELETED_CELLS);
    }

    private boolean isCellValue() {
        return columnValue instanceof ColumnRow || columnValue instanceof ColumnRowGroup;
    }

    /**
     * The writing report only lists the cells of the row being written, so a group is marked when
     * any of its cells is.
     */
    private boolean isMarked(Calculator c, CalculatorKey key) {
        // A null calculator marks nothing.
        Object cells = c == null ? null : c.getAttribute(key);
        if (!(cells instanceof Collection)) {
            return false;
        }
        if (columnValue instanceof ColumnRowGroup) {
            ColumnRowGroup group = (ColumnRowGroup) columnValue;
            // For example, a group of A1, A2 and A3 is marked when the report lists only A2.
            for (int i = 0; i < group.getSize(); i++) {
                if (((Collection) cells).contains(group.getColumnRow(i))) {
                    return true;
                }
            }
            return false;
        }
        return ((Collection) cells).contains(columnValue);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("name", null);
            isKey = reader.getAttrAsBoolean("isKey", false);
            skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
        } else if (reader.isChildNode()) {
            // An unknown child tag leaves the value as it was.
            String tag = reader.getTagName();
            if ("ColumnRow".equals(tag)) {
                columnValue = readColumnRow(reader);
            } else if ("ColumnRowGroup".equals(tag)) {
                // Final so the callback can fill it; the ColumnRow children are added in document
                // order.
                final ColumnRowGroup group = new ColumnRowGroup();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "ColumnRow".equals(reader.getTagName())) {
                            group.addColumnRow(readColumnRow(reader));
                        }
                    }
                });
                columnValue = group;
            } else if ("WidgetName".equals(tag)) {
                columnValue = new WidgetName(reader.getAttrAsString("name", null));
            } else if ("O".equals(tag)) {
                columnValue = GeneralXMLTools.readObject(reader);
            }
        }
    }

    private static ColumnRow readColumnRow(XMLableReader reader) {
        // A missing column or row attribute reads as 0.
        return ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", columnName);
        // Only true flags are written; readXML defaults missing ones to false, so both come back
        // unchanged.
        if (isKey) {
            writer.attr("isKey", true);
        }
        if (skipUnmodified) {
            writer.attr("skipUnmodified", true);
        }
        if (columnValue instanceof ColumnRow) {
            StableXMLUtils.writeColumnRow(writer, (ColumnRow) columnValue);
        } else if (columnValue instanceof ColumnRowGroup) {
            ColumnRowGroup group = (ColumnRowGroup) columnValue;
            // Written as a ColumnRowGroup tag holding ColumnRow children, the shape readXML reads
            // back.
            writer.startTAG("ColumnRowGroup");
            for (int i = 0; i < group.getSize(); i++) {
                StableXMLUtils.writeColumnRow(writer, group.getColumnRow(i));
            }
            writer.end();
        } else if (columnValue instanceof WidgetName) {
            writer.startTAG("WidgetName").attr("name", ((WidgetName) columnValue).getName()).end();
        } else {
            GeneralXMLTools.writeObject(writer, columnValue);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnConfig cloned = (ColumnConfig) super.clone();
        // super.clone shares the value; the clone gets the result of StableUtils.cloneObject
        // instead.
        cloned.columnValue = StableUtils.cloneObject(columnValue);
        return cloned;
    }
}
