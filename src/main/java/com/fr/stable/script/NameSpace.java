package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A scope the calculator searches for variables and functions; null means "not here".
 */
public interface NameSpace {

    /**
     * var is a name (String, with any leading "$" kept) or a cell reference such as ColumnRowRange.
     */
    Object getVariable(Object var, CalculatorProvider calculator);

    /**
     * Null when this scope has no function of that name, so the search goes on elsewhere.
     */
    Function getMethod(Object name, CalculatorProvider calculator);

    /**
     * The cell elements related to columnRow, for the cell engine's correlation analysis.
     */
    Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider calculator);
}
