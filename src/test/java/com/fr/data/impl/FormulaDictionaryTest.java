/*
 * Checks that FormulaDictionary takes its keys from the produce formula and computes each key's
 * value with the execute formula, where $$$ is the key and other $ names resolve through the
 * calculator.
 */
package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Collections;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FormulaDictionaryTest {

    @Test
    public void keysAndValuesFromFormulas() {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("rate", 10)));
        FormulaDictionary dict = new FormulaDictionary();
        dict.setProduceFormula("=[1, 2, 3]");
        dict.setExcuteFormula("=$$$ * $rate");
        // Key 2 gives 2 * 10 = 20; key 4 is not in the produced array, so it has no value.
        assertEquals(20, ((Number) dict.get(2, c)).intValue());
        assertNull(dict.get(4, c));
        int entries = 0;
        // The iterator gives one entry for each produced key, three in all.
        for (Iterator it = dict.entrys(c); it.hasNext(); it.next()) {
            entries++;
        }
        assertEquals(3, entries);

        FormulaDictionary fixed = new FormulaDictionary();
        fixed.setProduceFormula("=[\"a\", \"b\"]");
        // A constant execute formula gives every produced key the same value, but a key outside
        // the produced list still gets null.
        fixed.setExcuteFormula("=\"letter\"");
        assertEquals("letter", fixed.get("b", c));
        assertNull(fixed.get("c", c));
    }
}
