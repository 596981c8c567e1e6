package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * "&A1": the 1-based position of the current A1 among the cells it expands to, resolved
 * through the namespaces (the cell engine answers it).
 */
public class ColumnRowIndex implements Node {
    private final ColumnRow columnRow;

    public ColumnRowIndex(ColumnRow columnRow) {
        this.columnRow = columnRow;
    }

    public ColumnRow getColumnRow() {
        return columnRow;
    }

    /**
     * This node itself is passed, so the cell engine can read the cell from getColumnRow.
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public void collect(List<Node> nodes) {
        nodes.add(this);
    }

    /**
     * Gives back the formula form, with the "&" the parser reads before a cell.
     */
    public String toString() {
        return "&" + columnRow.stateDescription();
    }
}
