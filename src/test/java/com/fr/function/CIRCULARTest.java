/*
 * Checks that CIRCULAR(A1, B1, C1, D1) gives the same result as the cell-relative formula in same.
 * That result is 0 on A1's first copy and otherwise B1 + C1 - D1 taken from the previous copy. The
 * stub name space holds three copies of each cell, and setCurrent chooses which copy is current.
 */
package com.fr.function;

import com.fr.base.DefaultNameSpace;
import com.fr.report.stub.CellGridNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CIRCULARTest {

    @Test
    public void rewritesToCellRelativeFormula() throws Exception {
        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
        // By copy, A1 is 1, 2, 3; B1 is 10, 20, 30; C1 is 5 throughout; and D1 is 1, 2, 3.
        CellGridNameSpace cells = new CellGridNameSpace().put("A1", 1, 2, 3).put("B1", 10, 20, 30)
                .put("C1", 5, 5, 5).put("D1", 1, 2, 3);
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(cells);

        // First copy of A1: 0. Third: B1 + C1 - D1 of the second copy, 20 + 5 - 2.
        String same = "=IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] - D1[A1:-1])";
        // Before setCurrent is called, A1 reads as 1, so the result is 0.
        assertEquals(0, calculator.eval("=CIRCULAR(A1, B1, C1, D1)"));
        assertEquals(calculator.eval(same), calculator.eval("=CIRCULAR(A1, B1, C1, D1)"));
        // Index 2 is the third copy, where A1 is 3.
        cells.setCurrent(2);
        assertEquals(23, calculator.eval(same));
        assertEquals(23, calculator.eval("=CIRCULAR(A1, B1, C1, D1)"));
        // A trailing false gives the same 23, and so do the cell names passed as strings.
        assertEquals(23, calculator.eval("=CIRCULAR(A1, B1, C1, D1, false)"));
        assertEquals(23, calculator.eval("=CIRCULAR(\"A1\", \"B1\", \"C1\", \"D1\")"));
    }
}
