/*
 * Implements the CIRCULAR formula function. It builds an equivalent IF formula text from its four
 * cell-reference arguments and evaluates that text with the current calculator.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;

/**
 * circular 循环引用, =CIRCULAR(A1, B1, C1, D1)等同于=IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] – D1[A1:-1])
 *
 * 如需横向, 则传递第五个参数false
 */
public class CIRCULAR extends AbstractFunction {
    @Override
    public Object run(Object[] args) {
        if (args.length < 4) {
            return Primitive.ERROR_VALUE;
        }
        String rowDirect = args[0].toString();
        String columnB = args[1].toString();
        String columnC = args[2].toString();
        String columnD = args[3].toString();
        String lc = "";
        if (args.length > 4) {
            // Boolean.valueOf is true only for "true", in any case. Any other fifth argument adds
            // ";" before the row reference in each bracket, for example B1[;A1:-1].
            boolean isRow = Boolean.valueOf(args[4].toString());
            lc = isRow ? "" : ";";
        }
        // With A1, B1, C1 and D1, this becomes if(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] - D1[A1:-1]).
        String  sql = "if(&" + rowDirect + " = 1, 0, " + columnB + "[" + lc + rowDirect + ":-1] + " + columnC + "[" + lc + rowDirect + ":-1] - " + columnD + "[" + lc + rowDirect + ":-1])";
        Object result = null;
        try {
            result = getCalculator().eval(sql);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return result;
    }

    public Type getType() {
        return Function.HA;
    }

    public String getCN() {
        return "循环引用, =CIRCULAR(A1, B1, C1, D1)等同于=IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] – D1[A1:-1]),如需横向, 则传递第五个参数false";
    }

    public String getEN() {
        return "circular reference, =CIRCULAR(A1, B1, C1, D1) same as =IF(&A1 = 1, 0, B1[A1:-1] + C1[A1:-1] – D1[A1:-1]),if need cross, pass the fifth parameter false";
    }
}
