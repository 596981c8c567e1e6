package com.fr.stable;

import java.io.Serializable;

/**
 * A cell position, column and row counted from 0, written "A1" style (column letters, row from 1).
 */
public final class ColumnRow implements ColumnRowRelated, Serializable {

    private static final long serialVersionUID = 1L;

    private final int column;
    private final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Reads "A1", "ab12"...; null when the text is no cell name.
     */
    public static ColumnRow valueOf(String name) {
        if (name == null || !name.matches("[A-Za-z]+[1-9]\\d*")) {
            return null;
        }
        String s = name.toUpperCase();
        int i = 0;
        int column = 0;
        while (Character.isLetter(s.charAt(i))) {
            column = column * 26 + (s.charAt(i++) - 'A' + 1);
        }
        return new ColumnRow(column - 1, Integer.parseInt(s.substring(i)) - 1);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * The "A1" name of the cell.
     */
    public String stateDescription() {
        StringBuilder letters = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return letters.append(row + 1).toString();
    }

    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public String toString() {
        return stateDescription();
    }
}
