/*
 * Checks that a calculator resolves the reserved words true, false and null in any letter case,
 * and resolves $-prefixed names from parameters saved for the current thread, with
 * DefaultNameSpace registered in StableFactory.
 */
package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class DefaultNameSpaceTest {

    @Test
    public void resolvesReservedNamesAndSavedValues() throws Exception {
        // The reserved words below are resolved through the name space registered here.
        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
        Calculator calculator = Calculator.createCalculator();
        assertEquals(Boolean.TRUE, calculator.eval("true"));
        assertEquals(Boolean.FALSE, calculator.eval("FALSE"));
        assertSame(Primitive.NULL, calculator.eval("Null"));

        Calculator.putThreadSavedParameter("region", "east");
        try {
            assertEquals("east", calculator.eval("$region"));
            assertEquals("east", DefaultNameSpace.getInstance().getVariable("$region", calculator));
        } finally {
            // Clearing in finally keeps the saved parameter from reaching later code on the same
            // thread even when an assertion fails; the next line shows the name then evaluates to
            // null.
            Calculator.clearThreadSavedParameter();
        }
        assertNull(calculator.eval("$region"));
    }
}
