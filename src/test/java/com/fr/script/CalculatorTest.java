package com.fr.script;

import antlr.ANTLRException;
import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CalculatorTest {
    private final CalculatorProvider calculator = Calculator.createCalculator();

    @Test
    public void evaluatesOperatorsStringsArraysAndComparisons() throws Exception {
        assertEquals(14, calculator.eval("=2 + 3 * 4"));
        assertEquals(20, calculator.eval("(2 + 3) * 4"));
        assertEquals(-2.5, calculator.eval("-10 / 4"));
        assertEquals("ab1", calculator.eval("\"a\" + \"b\" + 1"));
        assertEquals(Boolean.TRUE, calculator.eval("1 + 1 = 2 && (3 >= 4 || \"x\" <> \"y\")"));
        assertEquals(Boolean.FALSE, calculator.eval("2 < 1"));
        FArray array = (FArray) calculator.eval("[1, 1 + 1, \"x\"]");
        assertEquals(3, array.length());
        assertEquals(2, array.elementAt(1));
    }

    @Test
    public void undefinedFunctionAndMalformedFormulaFail() throws Exception {
        try {
            calculator.eval("NOSUCHFUNCTION(1)");
            fail();
        } catch (UtilEvalError expected) {
        }
        try {
            calculator.eval("1 + * 2");
            fail();
        } catch (UtilEvalError expected) {
        }
        try {
            calculator.parse("(1 + 2");
            fail();
        } catch (ANTLRException expected) {
        }
    }
}
