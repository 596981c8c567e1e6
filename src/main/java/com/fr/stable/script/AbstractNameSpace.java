package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A namespace that knows nothing until a subclass overrides a lookup.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * Every lookup returns null, meaning not found. Subclasses override only the lookups they
     * serve.
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        return null;
    }

    public Function getMethod(Object name, CalculatorProvider calculator) {
        return null;
    }

    public Object getRelateCellElements(ColumnRow columnRow, CalculatorProvider calculator) {
        return null;
    }
}
