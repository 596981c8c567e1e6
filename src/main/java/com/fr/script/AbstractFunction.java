package com.fr.script;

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
        return (Calculator) calculator;
    }

    public void setCalculator(CalculatorProvider calculator) {
        this.calculator = calculator;
    }

    public Object evalExpression(Node[] children) throws UtilEvalError {
        Object[] args = new Object[children.length];
        for (int i = 0; i < children.length; i++) {
            args[i] = calculator.eval(children[i]);
        }
        return run(args);
    }

    /**
     * The result for the argument values, an error value such as Primitive.ERROR_VALUE for bad
     * arguments.
     */
    public abstract Object run(Object[] args);
}
