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
     * for a formula that does not parse. $$-names such as $$$ are the engine's own, not
     * parameters.
     */
    public static String[] getDependenceByFormula(String formula) {
        Set<String> names = new LinkedHashSet<String>();
        try {
            List<Node> nodes = new ArrayList<Node>();
            Calculator.createCalculator().parse(formula).collect(nodes);
            for (Node node : nodes) {
                String name = node instanceof FormulaParser.Variable ? ((FormulaParser.Variable) node).getName() : "";
                if (name.startsWith("$") && !name.startsWith("$$")) {
                    names.add(name.substring(1));
                }
            }
        } catch (ANTLRException e) {
            // no dependence
        }
        return names.toArray(new String[names.size()]);
    }
}
