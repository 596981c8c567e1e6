package com.fr.script;

import com.fr.parser.FormulaParser;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A function that evaluates its arguments with its calculator, then runs on their values.
 */
public abstract class AbstractFunction implements Function {
    private CalculatorProvider calculator;

    /**
     * The name the formula called the function by; no function here needs it.
     */
    public void setName(String name) {
    }

    public CalculatorProvider getCalculatorProvider() {
        return calculator;
    }

    public Calculator getCalculator() {
        // Throws ClassCastException if the calculator set is a CalculatorProvider other than a
        // Calculator.
        return (Calculator) calculator;
    }

    /**
     * evalExpression evaluates every non-HA argument through this calculator, so it must be set
     * before then.
     */
    public void setCalculator(CalculatorProvider calculator) {
        this.calculator = calculator;
    }

    /**
     * Evaluates the arguments and runs on their values; a hierarchy (HA) function, such as
     * CIRCULAR, takes an argument that is a cell reference as its text.
     */
    public Object evalExpression(Node[] children) throws UtilEvalError {
        Object[] args = new Object[children.length];
        for (int i = 0; i < children.length; i++) {
            // An argument counts as a cell only when its node is a FormulaParser.Variable that
            // reports itself as a cell.
            boolean cell = children[i] instanceof FormulaParser.Variable && ((FormulaParser.Variable) children[i]).isCell();
            // HA functions get the text of a cell reference instead of its value. Every other
            // argument is evaluated in order, from left to right, before run is called.
            args[i] = cell && getType() == HA ? children[i].toString() : calculator.eval(children[i]);
        }
        return run(args);
    }

    /**
     * The result for the argument values, an error value such as Primitive.ERROR_VALUE for bad
     * arguments.
     */
    public abstract Object run(Object[] args);
}
