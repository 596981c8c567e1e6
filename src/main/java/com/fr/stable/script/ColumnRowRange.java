package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A cell reference in a formula: "B1", or "B1[A1:-1]" (B1 where A1 is one before the current
 * A1) and "B1[;A1:-1]" (the same across, for cells that expand to the right). The calculator
 * resolves it through the namespaces, where the cell engine answers.
 */
public class ColumnRowRange implements Node {
    /**
     * The referenced cell, fixed at construction; a location can be set later through setLocation.
     */
    private final ColumnRow columnRow;
    private ColumnRow locationColumnRow;
    private int locationOffset;
    /**
     * Read only by toString here: true puts a ";" before the location.
     */
    private boolean upLocation;

    public ColumnRowRange(ColumnRow columnRow) {
        this.columnRow = columnRow;
    }

    public ColumnRow getColumnRow() {
        return columnRow;
    }

    /**
     * @param up true for a location after ";", relative to a cell that expands to the right
     */
    public void setLocation(ColumnRow locationColumnRow, int offset, boolean up) {
        this.locationColumnRow = locationColumnRow;
        this.locationOffset = offset;
        this.upLocation = up;
    }

    /**
     * The cell the location counts on (A1 in B1[A1:-1]), or null for a plain reference.
     */
    public ColumnRow getLocationColumnRow() {
        return locationColumnRow;
    }

    public int getLocationOffset() {
        return locationOffset;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // The node does not read the cell itself. The calculator decides what the reference names.
        return calculator.resolveVariable(this);
    }

    public void collect(List<Node> nodes) {
        // A leaf: nothing lies under it to collect.
        nodes.add(this);
    }

    public String toString() {
        // With no location, only the cell is printed. Otherwise the text reads like B1[;A1:-1]
        // when up, B1[A1:-1] when not.
        if (locationColumnRow == null) {
            return columnRow.stateDescription();
        }
        return columnRow.stateDescription() + "[" + (upLocation ? ";" : "") + locationColumnRow.stateDescription()
                + ":" + locationOffset + "]";
    }
}
