package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CalculatorUtils {

    /**
     * The cells a formula (with or without the leading "=") refers to, each once, in order,
     * parsed by the calculator the started modules registered.
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        // Needs a calculator registered in CalculatorProviderContext first.
        return relatedColumnRowArray(CalculatorProviderContext.getCalculatorProvider().parse(formula));
    }

    /**
     * The cells a parsed formula refers to, each once, in order.
     */
    public static ColumnRow[] relatedColumnRowArray(Node formula) {
        List<Node> nodes = new ArrayList<Node>();
        formula.collect(nodes);
        // Repeated cells, equal by ColumnRow.equals, are kept once in first-seen order, e.g.
        // A1+B1+A1 gives A1, B1.
        Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
        for (Node node : nodes) {
            if (node instanceof ColumnRowRange) {
                ColumnRowRange range = (ColumnRowRange) node;
                set.add(range.getColumnRow());
                // When a range has a location cell, it is added too, right after the range's own
                // cell.
                if (range.getLocationColumnRow() != null) {
                    set.add(range.getLocationColumnRow());
                }
            }
        }
        return set.toArray(new ColumnRow[set.size()]);
    }
}
