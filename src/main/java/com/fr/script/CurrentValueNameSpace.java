/*
 * Gives formulas one fixed value as the variable "$$$". Any other name returns null, so
 * Calculator's lookup moves on to the next namespace.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives the value being worked on as "$$$".
 */
public class CurrentValueNameSpace extends AbstractNameSpace {
    private final Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        return "$$$".equals(var) ? value : null;
    }
}
