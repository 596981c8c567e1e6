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
     * The names ($name, given without "$") the formula depends on, each once, $$$ (the key a
     * dictionary formula runs for) among them; none for a formula that does not parse.
     */
    public static String[] getDependenceByFormula(String formula) {
        return parameterNames(formula, false);
    }

    /**
     * As getDependenceByFormula; with bareNames the parameters of ${...} blocks: also the names
     * written without "$", but not true, false, null and nofilter, and not the engine's own
     * $$-names such as $$$.
     */
    static String[] parameterNames(String formula, boolean bareNames) {
        // A LinkedHashSet keeps the names in first-seen order and drops repeats.
        Set<String> names = new LinkedHashSet<String>();
        try {
            List<Node> nodes = new ArrayList<Node>();
            Calculator.createCalculator().parse(formula).collect(nodes);
            for (Node node : nodes) {
                // Nodes that are not variables get an empty name, which neither branch takes.
                String name = node instanceof FormulaParser.Variable ? ((FormulaParser.Variable) node).getName() : "";
                // Example: the name "$$$" gives "$$" without bareNames, and nothing with
                // bareNames, since it starts with "$$" and the second branch wants a first
                // character other than "$".
                if (name.startsWith("$") && !(bareNames && name.startsWith("$$"))) {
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
