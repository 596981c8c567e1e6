package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * An object whose value depends on parameters or widgets.
 */
public interface DependenceProvider {

    /**
     * @param calculator the calculator in use
     * @return names of what this object depends on
     */
    String[] dependence(CalculatorProvider calculator);
}
