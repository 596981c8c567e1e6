/*
 * Contract for the formula dictionary handlers: look up the value for one key, or list all
 * key–value pairs.
 */
package com.fr.data.impl.formuladic;

import java.util.List;

public interface FormulaValueProducer {
    Object getValue(Object value);
    List getKVS();
}
