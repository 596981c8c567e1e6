package com.fr.stable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered group of cells, taken one by one by index (e.g. one submitted row per cell).
 */
public class ColumnRowGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ColumnRow> columnRows = new ArrayList<ColumnRow>();

    public void addColumnRow(ColumnRow columnRow) {
        columnRows.add(columnRow);
    }

    public int getSize() {
        return columnRows.size();
    }

    public ColumnRow getColumnRow(int index) {
        return columnRows.get(index);
    }
}
