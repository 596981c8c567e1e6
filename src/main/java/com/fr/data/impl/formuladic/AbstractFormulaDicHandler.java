/*
 * Evaluates formula strings with a Calculator for the dictionary handlers in this package. The
 * three-argument form makes a value the current value while its formula runs, and returns that
 * value unchanged when no formula is given.
 */
package com.fr.data.impl.formuladic;

import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

public abstract class AbstractFormulaDicHandler implements FormulaValueProducer {
	protected Object produce(Calculator cal, String formula) {
        // A null calculator is replaced by a fresh one, so callers may evaluate without any
        // context.
        if (cal == null) {
            cal = Calculator.createCalculator();
        }
        Object value = null;
        try {
			if (StringUtils.isNotEmpty(formula)) {
				value  = cal.evalValue(formula);
			}
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage());
        }

		return value;
	}

    protected Object produce(Calculator cal, Object value, String formulaKeyword) {
        Object o = null;
        // cal must be non-null here because it is used before the try. The namespace makes value
        // the current value for the formula and is removed in finally, so pushes never pile up on
        // the shared calculator.
        CurrentValueNameSpace nameSpace = new CurrentValueNameSpace(value);
        cal.pushNameSpace(nameSpace);
        try {
			if (StringUtils.isNotEmpty(formulaKeyword)) {
				o = produce(cal, formulaKeyword);
			} else {
				o = value;
			}
        } catch (NullPointerException e) {
            //ignore
        } finally {
			cal.removeNameSpace(nameSpace);
		}
    	return o;
    }

}
