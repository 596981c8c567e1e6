package com.fr.report.stub;

import com.fr.parser.ColumnRowIndex;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the report's cell engine, which is not part of this code: a namespace over a small
 * grid of named cells, each expanded into a list of values, with one current position (the copy
 * being calculated). A1 is A1's value there, &A1 that position counted from 1, and B1[A1:-1] or
 * B1[;A1:-1] B1's value the offset away from it (null outside the list).
 */
public class CellGridNameSpace extends AbstractNameSpace {
    private final Map<String, Object[]> cells = new HashMap<String, Object[]>();
    private int current;

    public CellGridNameSpace put(String cell, Object... values) {
        cells.put(cell, values);
        return this;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (var instanceof ColumnRowIndex) {
            return cells.containsKey(((ColumnRowIndex) var).getColumnRow().stateDescription()) ? Integer.valueOf(current + 1) : null;
        }
        if (!(var instanceof ColumnRowRange)) {
            return null;
        }
        ColumnRowRange range = (ColumnRowRange) var;
        Object[] values = cells.get(range.getColumnRow().stateDescription());
        int position = range.getLocationColumnRow() == null ? current : current + range.getLocationOffset();
        return values == null || position < 0 || position >= values.length ? null : values[position];
    }
}
