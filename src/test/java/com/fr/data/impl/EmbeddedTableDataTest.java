/*
 * Checks that EmbeddedTableData keeps rows and columns in step through inserted and removed rows
 * and columns and cell edits, that it survives a write and read of its XML form, and that embedify
 * copies another table data into it.
 */
package com.fr.data.impl;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class EmbeddedTableDataTest {

    @Test
    public void editAndXmlRoundTrip() throws Exception {
        EmbeddedTableData etd = new EmbeddedTableData();
        etd.addColumn("name", String.class);
        etd.addColumn("age", Integer.class);
        etd.addRow(new ArrayList(Arrays.asList("Ann", 30)));
        etd.addRow(new ArrayList(Arrays.asList("Bob", 40)));
        etd.addRow(0, new ArrayList(Arrays.asList("Cid", 20)));
        // The new column lands after index 0, between name and age, as the getColumnName(1) check
        // confirms.
        etd.insertColumn("city", String.class, 0);
        etd.setValueAt("Oslo", 0, 1);
        etd.addColumn("tmp", Boolean.class);
        // Index 3 is tmp, added last, so name, city and age remain; row 2 is Bob, because Cid was
        // inserted ahead of Ann at row 0.
        etd.removeColumn(3);
        etd.removeRow(2);
        assertEquals(3, etd.getColumnCount());
        assertEquals(2, etd.getRowCount());
        assertEquals("city", etd.getColumnName(1));
        assertEquals(Arrays.asList("Cid", "Oslo", 20), etd.getRowData().get(0));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableData");
        etd.writeXML(writer);
        writer.end();
        writer.flush();
        EmbeddedTableData read = new EmbeddedTableData();
        // The read copy starts empty and is filled only from the written XML, so equal rows and
        // the Integer class of age show the XML keeps both values and column classes.
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertEquals(etd.getRowData(), read.getRowData());
        assertEquals(Integer.class, read.getColumnClass(2));
        assertEquals("Ann", read.getValueAt(1, 0));
    }

    @Test
    public void embedify() throws Exception {
        ArrayTableData source = new ArrayTableData(new String[]{"id", "name"}, new Object[][]{{1, "a"}, {2, "b"}});
        // The copy keeps the source's column names, values and the Integer class of id.
        EmbeddedTableData etd = EmbeddedTableData.embedify(source, Calculator.createCalculator());
        assertEquals(2, etd.getRowCount());
        assertEquals("name", etd.getColumnName(1));
        assertEquals(Integer.class, etd.getColumnClass(0));
        assertEquals("b", etd.getValueAt(1, 1));
        // a cell holding null is replaced, not pushed right
        etd.setValueAt(null, 0, 1);
        etd.setValueAt("c", 0, 1);
        assertEquals(Arrays.asList(1, "c"), etd.getRowData().get(0));
    }
}
