/*
 * Checks formula evaluation: operator precedence, string joining, logic, arrays, errors on bad
 * formulas, and comparisons of dates and numeric texts. It also checks parameter discovery in a
 * multi-line block and an array's XML round trip once the base module is registered as started.
 */
package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.general.FArray;
import com.fr.general.ModuleContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CalculatorTest {
    /**
     * JUnit makes a new test object for each test, so variables set in one test do not reach the
     * others.
     */
    private final CalculatorProvider calculator = Calculator.createCalculator();

    @Test
    public void evaluatesOperatorsStringsArraysAndComparisons() throws Exception {
        // A leading "=" is accepted, and * binds tighter than +: 2 + 12 gives 14.
        assertEquals(14, calculator.eval("=2 + 3 * 4"));
        assertEquals(20, calculator.eval("(2 + 3) * 4"));
        // Division does not truncate: -10 / 4 gives -2.5.
        assertEquals(-2.5, calculator.eval("-10 / 4"));
        // Joining runs left to right: "a" + "b" gives "ab", then + 1 gives "ab1".
        assertEquals("ab1", calculator.eval("\"a\" + \"b\" + 1"));
        // 1 + 1 = 2 is true; 3 >= 4 is false but "x" <> "y" is true, so the whole formula is true.
        assertEquals(Boolean.TRUE, calculator.eval("1 + 1 = 2 && (3 >= 4 || \"x\" <> \"y\")"));
        assertEquals(Boolean.FALSE, calculator.eval("2 < 1"));
        FArray array = (FArray) calculator.eval("[1, 1 + 1, \"x\"]");
        assertEquals(3, array.length());
        // Elements are indexed from 0, so index 1 is the evaluated 1 + 1.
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
            // parse alone rejects an unclosed bracket with an ANTLRException rather than an
            // evaluation error.
            calculator.parse("(1 + 2");
            fail();
        } catch (ANTLRException expected) {
        }
    }

    @Test
    public void comparesDatesByTimeAndNumericTextsAsNumbers() throws Exception {
        // Two dates one day apart, compared by their time values.
        calculator.set("$thursday", new Date(0));
        calculator.set("$friday", new Date(24 * 3600 * 1000L));
        assertEquals(Boolean.TRUE, calculator.eval("$thursday < $friday"));
        // A numeric text compares as a number: "10" > 9 is true, and 5 = "5" is equal.
        assertEquals(Boolean.TRUE, calculator.eval("\"10\" > 9"));
        assertEquals(Boolean.TRUE, calculator.eval("5 = \"5\""));
    }

    @Test
    public void blockOverSeveralLinesGivesItsParameters() {
        // The block spans lines and names area twice, yet only one parameter, area, is found.
        Parameter[] parameters = ParameterHelper.analyze4Parameters(
                "select * from t\n${if(len(area) == 0, \"\",\n \"where area = '\" + area + \"'\")}", false);
        assertEquals(1, parameters.length);
        assertEquals("area", parameters[0].getName());
    }

    @Test
    public void arrayWrittenByTheStartedModuleReadsBack() throws Exception {
        // The base module is registered as started before the array is written and read back.
        ModuleContext.registerStartedModule("base", new BaseModule());
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The array is written inside an "R" tag, so on reading it is found as that tag's child
        // node.
        writer.startTAG("R");
        GeneralXMLTools.writeObject(writer, new FArray(new Object[]{1, "a"}));
        writer.end();
        writer.flush();
        final Object[] read = new Object[1];
        // The callback runs for the nodes read, and only a child node is decoded into the array.
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(reader -> {
            if (reader.isChildNode()) {
                read[0] = GeneralXMLTools.readObject(reader);
            }
        });
        assertEquals(new FArray(new Object[]{1, "a"}), read[0]);
    }
}
