package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A piece of a parsed formula. toString gives the formula text of the piece.
 */
public interface Node {

    /**
     * Evaluated with the calculator that resolves variables and functions. Failures are thrown as
     * UtilEvalError.
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * Adds this node and every node under it to nodes, parents first.
     */
    void collect(List<Node> nodes);
}
