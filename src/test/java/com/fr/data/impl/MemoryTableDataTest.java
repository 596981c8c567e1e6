/*
 * Tests how in-memory table data becomes a DataModel. The cases are a fixed city table built from
 * arrays, the same table loaded by class name, and a union of two models whose columns merge by
 * name. Each test passes a fresh calculator to createDataModel and then checks the column count,
 * row count, column names and cells by zero-based row and column.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MemoryTableDataTest {

    /**
     * Holds rows (Oslo, 700) and (Rome, 2800) under the columns city and people, and has a public
     * no-argument constructor. classTableDataNamedByString loads it by its class name.
     */
    public static class Cities extends ArrayTableData {
        public Cities() {
            super(new String[]{"city", "people"}, new Object[][]{{"Oslo", 700}, {"Rome", 2800}});
        }
    }

    @Test
    public void arrayTableData() throws Exception {
        DataModel dm = new Cities().createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getColumnCount());
        assertEquals(2, dm.getRowCount());
        assertEquals("people", dm.getColumnName(1));
        assertEquals(1, dm.getColumnIndex("people"));
        // Row 1, column 1 is Rome's people value, 2800.
        assertEquals(2800, dm.getValueAt(1, 1));
    }

    @Test
    public void classTableDataNamedByString() throws Exception {
        DataModel dm = new ClassTableData(Cities.class.getName()).createDataModel(Calculator.createCalculator());
        assertEquals("Rome", dm.getValueAt(1, 0));
        // An unknown class name gives an empty model with no rows, and no exception reaches the
        // test.
        DataModel none = new ClassTableData("no.such.TableData").createDataModel(Calculator.createCalculator());
        assertEquals(0, none.getRowCount());
    }

    @Test
    public void unionDataModel() throws Exception {
        Calculator c = Calculator.createCalculator();
        DataModel more = new ArrayTableData(new String[]{"people", "river"}, new Object[][]{{3000, "Thames"}}).createDataModel(c);
        // The columns city, people and people, river merge on the shared name people, giving three
        // columns: city, people, river. The rows stack as 2 + 1 = 3.
        UnionDataModel union = new UnionDataModel(Arrays.asList(new Cities().createDataModel(c), more));
        assertEquals(3, union.getRowCount());
        assertEquals(3, union.getColumnCount());
        assertEquals("river", union.getColumnName(2));
        // Row 2 is the Thames row, and its 3000 lands in the shared people column 1.
        assertEquals(3000, union.getValueAt(2, 1));
        assertEquals("Thames", union.getValueAt(2, 2));
        // Cells a source model lacks read as Primitive.NULL: the Thames row has no city, the Oslo
        // row has no river, and row 3 lies past the last row.
        assertEquals(Primitive.NULL, union.getValueAt(2, 0));
        assertEquals(Primitive.NULL, union.getValueAt(0, 2));
        assertEquals(Primitive.NULL, union.getValueAt(3, 0));
    }
}
