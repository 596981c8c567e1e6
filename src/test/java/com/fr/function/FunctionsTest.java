/*
 * Evaluates built-in functions from formula text, using one calculator created after the default
 * name space is registered once for the class. The cases cover the argument order of ATAN2,
 * BITNOT, each operator of BITOPERATION and ADD2ARRAY's one-based insert position. Lower-case
 * names such as atan2 and bitnot give the same results as upper-case ones.
 */
package com.fr.function;

import com.fr.base.DefaultNameSpace;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FunctionsTest {
    /**
     * Created in registerDefaultNameSpace only after the name space is registered, then shared by
     * every test.
     */
    private static CalculatorProvider calculator;

    @BeforeClass
    public static void registerDefaultNameSpace() {
        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
        calculator = Calculator.createCalculator();
    }

    @Test
    public void atan2TakesXFirst() throws Exception {
        // ATAN2 takes x first: x = -2, y = 2 gives Math.atan2(2, -2) = 3π/4, while Math.atan2
        // itself takes y first.
        assertEquals(3 * Math.PI / 4, ((Number) calculator.eval("ATAN2(-2, 2)")).doubleValue(), 1e-12);
        assertEquals(Math.PI / 4, ((Number) calculator.eval("atan2(2, 2)")).doubleValue(), 1e-12);
    }

    @Test
    public void bitnot() throws Exception {
        // Two's complement NOT gives -(n + 1): 3 gives -4 and 12 gives -13.
        assertEquals(-4, calculator.eval("BITNOT(3)"));
        assertEquals(-13, calculator.eval("bitnot(12)"));
    }

    @Test
    public void bitoperationOperators() throws Exception {
        // 4 is binary 100 and 2 is 010: & gives 0, | and ^ give 110 = 6, << 2 gives 16 and >> 2
        // gives 1.
        assertEquals(0, calculator.eval("BITOPERATION(4, 2, \"&\")"));
        assertEquals(6, calculator.eval("BITOPERATION(4, 2, \"|\")"));
        assertEquals(6, calculator.eval("BITOPERATION(4, 2, \"^\")"));
        assertEquals(16, calculator.eval("BITOPERATION(4, 2, \"<<\")"));
        assertEquals(1, calculator.eval("BITOPERATION(4, 2, \">>\")"));
        // >> keeps the sign, so -8 gives -4. >>> shifts in a zero on a 64-bit long, so -8 gives
        // 2^63 - 4 = 9223372036854775804.
        assertEquals(-4, calculator.eval("BITOPERATION(-8, 1, \">>\")"));
        assertEquals(9223372036854775804L, calculator.eval("BITOPERATION(-8, 1, \">>>\")"));
        // "^~" is XOR followed by NOT: 4 ^ 2 = 6, then NOT gives -7.
        assertEquals(-7, calculator.eval("BITOPERATION(4, 2, \"^~\")"));
        // An unknown operator gives Primitive.ERROR_NAME, not an exception.
        assertEquals(Primitive.ERROR_NAME, calculator.eval("BITOPERATION(4, 2, \"+\")"));
    }

    @Test
    public void add2arrayCountsStartFromOne() throws Exception {
        // Position 3 makes 23 the third element: 3 and 4 stay in front, and the old third element
        // 1 follows the inserted 23, 43, 22.
        assertEquals(Arrays.asList(3, 4, 23, 43, 22, 1, 5, 7),
                list(calculator.eval("ADD2ARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)")));
        // Position 1, or no position, puts the element first.
        assertEquals(Arrays.asList("x", 3, 4), list(calculator.eval("ADD2ARRAY([3, 4], \"x\", 1)")));
        assertEquals(Arrays.asList("x", 3, 4), list(calculator.eval("ADD2ARRAY([3, 4], \"x\")")));
        // a start past the end appends
        assertEquals(Arrays.asList(3, 4, "x"), list(calculator.eval("ADD2ARRAY([3, 4], \"x\", 5)")));
    }

    /**
     * Copies the FArray's elements into a List so it compares with Arrays.asList.
     */
    private static List<Object> list(Object array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < ((FArray) array).length(); i++) {
            list.add(((FArray) array).elementAt(i));
        }
        return list;
    }
}
