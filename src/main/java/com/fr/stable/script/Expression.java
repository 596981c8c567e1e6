/*
 * Wraps the root node of a parsed formula so the whole formula behaves as one node: eval, collect
 * and toString each pass straight to the root.
 */
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A whole parsed formula.
 */
public class Expression implements Node {
    private final Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return root.eval(calculator);
    }

    public void collect(List<Node> nodes) {
        root.collect(nodes);
    }

    public String toString() {
        return root.toString();
    }
}
