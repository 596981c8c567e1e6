/*
 * Dictionary handler that computes both the candidate keys and the display values from the key.
 * The produce formula yields candidates with the key as current value, and the execute formula
 * yields the display value for a matching key. getValue stores the key in a field that
 * createCandidate reads, so getKVS builds its candidates from the key of the most recent getValue
 * call, or from null before any call.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class BothDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    /**
     * Last key passed to getValue, read by createCandidate.
     */
    private Object key;
    private Calculator calculator;

    public BothDependKey(String executeFormula, String produceFormula, Calculator calculator) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.calculator = calculator;
    }

    /**
     * An FArray result becomes its element list; any other result, including null, becomes a
     * one-element list, e.g. a result of 5 gives [5].
     */
    private List createCandidate() {
        Object candidates = produce(calculator, key, produceFormula);
        FArray array;
        if (candidates instanceof FArray) {
            array = (FArray) candidates;
        } else {
            array = new FArray(new Object[]{candidates});
        }
        return array.toList();
    }

    @Override
    public Object getValue(Object key) {
        this.key = key;
        List list = createCandidate();
        for (int i = 0, size = list.size(); i < size; i++) {
            if (ComparatorUtils.equals(key, list.get(i))) {
                // The key is also bound as $$$ while the execute formula runs, and unbound
                // afterwards so later evaluations on the shared calculator don't see it.
                calculator.set("$$$", key);
                Object result = produce(calculator, key, executeFormula);
                calculator.remove("$$$");
                return result;
            }
        }
        // Keys not among the candidates map to null.
        return null;
    }

    @Override
    public List getKVS() {
        List candidates = createCandidate();
        List values = new ArrayList(candidates.size());

        for (int i = 0, size = candidates.size(); i < size; i++) {
            Object value = candidates.get(i);
            if (size > 0) {
                // Each candidate in turn is bound as $$$ and as current value to compute its own
                // display value.
                calculator.set("$$$", value);
            }
            values.add(new Dictionary.MV(value, produce(calculator, value, executeFormula)));
            calculator.remove("$$$");
        }
        return values;
    }
}
