package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A column of the current row by its 1-based number, resolved through the namespaces (a
 * row namespace such as SingleRowNameSpace answers it).
 */
public class AtomColumnIndex implements Node {
    private final int index;

    public AtomColumnIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This node itself is passed, not a name, so the row namespace reads the column number from
     * getIndex.
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public void collect(List<Node> nodes) {
        nodes.add(this);
    }
}
