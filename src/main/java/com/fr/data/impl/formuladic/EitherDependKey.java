/*
 * Dictionary handler that evaluates both formulas in the constructor and then answers only from
 * the stored results. Every candidate maps to the same single execute result, since that formula
 * runs with no key bound. getValue only checks whether the key is a candidate, and getKVS pairs
 * each candidate with that shared result.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选值公式和字典公式均不依赖于key，构造时一次性计算
 */
public class EitherDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Calculator calculator;
    private List produceFormulaResult = new ArrayList();
    /**
     * Display value shared by all candidates; null if the formula is empty or fails.
     */
    private Object executeResult = null;

    public EitherDependKey(String executeFormula, String produceFormula, Calculator calculator) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.calculator = calculator;
        initValues();
    }

    /**
     * 解析字段前对条件字段等值进行预处理
     */
    private void initValues() {
        Object candidates = null;
        // An FArray result gives its elements as candidates; any other result, even null, becomes
        // a single candidate, e.g. "A" gives ["A"].
        candidates = produce(calculator, produceFormula);
        FArray array;
        if (candidates instanceof FArray) {
            array = (FArray) candidates;
        } else {
            array = new FArray(new Object[]{candidates});
        }
        produceFormulaResult = array.toList();
        // Evaluated after the candidates, with no current value or $$$ bound.
        executeResult = produce(calculator, executeFormula);
    }

    @Override
    public Object getValue(Object key) {
        if (!produceFormulaResult.isEmpty()) {
            for (Object tmpKey : produceFormulaResult) {
                if (ComparatorUtils.equals(key, tmpKey)) {
                    // Any matching key returns the one precomputed result; a key that is not found
                    // gives null.
                    return executeResult;
                }
            }
        }

        return null;
    }

    @Override
    public List getKVS() {
        List values = new ArrayList(produceFormulaResult.size());

        for (int i = 0, size = produceFormulaResult.size(); i < size; i++) {
            if (size > 0) {
                Object tmpKey = produceFormulaResult.get(i);
                // For candidates [1, 2] and result R, this yields the pairs (1, R) and (2, R).
                values.add(new Dictionary.MV(tmpKey, executeResult));
            }
        }
        return values;
    }
}
