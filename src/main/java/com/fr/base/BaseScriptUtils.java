package com.fr.base;

import antlr.ANTLRException;
import com.fr.parser.FormulaParser;
import com.fr.script.Calculator;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BaseScriptUtils {

    /**
     * The names of the parameters ($name, given without "$") the formula uses, each once; none
     * for a formula that does not parse.
     */
    public static String[] getDependenceByFormula(String formula) {
        return parameterNames(formula, false);
    }

    /**
     * As getDependenceByFormula, with bareNames also the names written without "$" (the
     * parameters of ${...} blocks), but not true, false, null and nofilter. $$-names such as $$$
     * are the engine's own, never parameters.
     */
    static String[] parameterNames(String formula, boolean bareNames) {
        Set<String> names = new LinkedHashSet<String>();
        try {
            List<Node> nodes = new ArrayList<Node>();
            Calculator.createCalculator().parse(formula).collect(nodes);
            for (Node node : nodes) {
                String name = node instanceof FormulaParser.Variable ? ((FormulaParser.Variable) node).getName() : "";
                if (name.startsWith("$") && !name.startsWith("$$")) {
                    names.add(name.substring(1));
                } else if (bareNames && name.matches("[^$].*") && !name.matches("(?i)true|false|null|nofilter")) {
                    names.add(name);
                }
            }
        } catch (ANTLRException e) {
            // no parameters
        }
        return names.toArray(new String[names.size()]);
    }
}
