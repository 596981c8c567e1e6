package com.fr.stable.script;

/**
 * Holds the calculator the started modules registered, for code below the formula engine.
 */
public class CalculatorProviderContext {
    /**
     * Null until a module registers one; each registration replaces the one before.
     */
    private static CalculatorProvider calculatorProvider;

    public static void registerCalculatorProvider(CalculatorProvider provider) {
        calculatorProvider = provider;
    }

    public static CalculatorProvider getCalculatorProvider() {
        return calculatorProvider;
    }
}
