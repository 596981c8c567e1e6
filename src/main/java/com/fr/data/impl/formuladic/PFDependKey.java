/*
 * Dictionary handler that evaluates the execute formula once at construction and recomputes the
 * candidates from the key each time. getValue stores the key in a field, builds candidates with
 * that key as current value, and returns the precomputed result on a match. getKVS reuses the
 * stored key, so its candidates come from the last getValue call, or from a null key before any
 * call.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选值公式依赖于key，字典公式不依赖于key
 */
public class PFDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Object key;
    private Calculator calculator;
    /**
     * Same display value for every candidate, evaluated with no key bound.
     */
    private Object executeResult = null;

    public PFDependKey(String executeFormula, String produceFormula, Calculator calculator) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.calculator = calculator;
        executeResult = produce(calculator, executeFormula);
    }

    private List createCandidate() {
        // A non-FArray result, null included, is wrapped as a single candidate.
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
                // The result does not vary with the key; a miss returns null.
                return executeResult;
            }
        }
        return null;
    }
    @Override
    public List getKVS() {
        List candidates = createCandidate();
        List values = new ArrayList(candidates.size());

        for (int i = 0, size = candidates.size(); i < size; i++) {
            if (size > 0) {
                Object value = candidates.get(i);
                // Each candidate is paired with the same precomputed result.
                values.add(new Dictionary.MV(value, executeResult));
            }
        }

        return values;
    }
}
