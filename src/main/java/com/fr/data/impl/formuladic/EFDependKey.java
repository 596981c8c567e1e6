/*
 * Dictionary handler that computes its candidate list once at construction, without any key, and
 * computes the display value per key. getValue looks the key up among the stored candidates and,
 * on a match, evaluates the execute formula with the key bound as $$$ and as current value. getKVS
 * pairs every stored candidate with its display value in the same way.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class EFDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Calculator calculator;
    /**
     * Candidates from the produce formula, fixed after construction.
     */
    private List produceFormulaResult = new ArrayList();

    public EFDependKey(String executeFormula, String produceFormula, Calculator calculator) {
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
        // Evaluated without a key; an FArray gives its elements, and anything else, including null
        // from an empty or failing formula, gives a one-element list.
        candidates = produce(calculator, produceFormula);
        FArray array;
        if (candidates instanceof FArray) {
            array = (FArray) candidates;
        } else {
            array = new FArray(new Object[]{candidates});
        }
        produceFormulaResult = array.toList();
    }

    @Override
    public Object getValue(Object key) {
        // With no candidates, every key maps to null.
        if (!produceFormulaResult.isEmpty()) {
            for (int i = 0, size = produceFormulaResult.size(); i < size; i++) {
                if (ComparatorUtils.equals(key, produceFormulaResult.get(i))) {
                    calculator.set("$$$", key);
                    Object result = produce(calculator, key, executeFormula);
                    // $$$ is removed right after use so the shared calculator does not keep the
                    // key.
                    calculator.remove("$$$");
                    return result;
                }
            }
        }

        return null;
    }

    @Override
    public List getKVS() {
        List values = new ArrayList(produceFormulaResult.size());

        for (int i = 0, size = produceFormulaResult.size(); i < size; i++) {
            Object value = produceFormulaResult.get(i);
            if (size > 0) {
                calculator.set("$$$", value);
            }
            // Each entry pairs a candidate with the execute formula evaluated for that candidate.
            values.add(new Dictionary.MV(value, produce(calculator, value, executeFormula)));
            calculator.remove("$$$");
        }
        return values;
    }
}
