/*
 * Gives the formula IF in two ways. evalExpression gets unevaluated nodes, evaluates the
 * condition, then evaluates only the branch it picks. run gets arguments already evaluated and
 * just returns one of them. Both give Primitive.ERROR_NAME for fewer than two arguments.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

/**
 * IF(boolean, value1, value2): value1 when boolean is true, else value2 (Boolean.FALSE when
 * value2 is left out). Only the chosen value is evaluated.
 */
public class IF extends AbstractFunction {

    @Override
    public Object evalExpression(Node[] children) throws UtilEvalError {
        if (children.length < 2) {
            return Primitive.ERROR_NAME;
        }
        // The condition is turned into a truth value by FunctionHelper.toBoolean, so it need not
        // be a Boolean.
        if (FunctionHelper.toBoolean(getCalculatorProvider().eval(children[0]))) {
            return getCalculatorProvider().eval(children[1]);
        }
        return children.length > 2 ? getCalculatorProvider().eval(children[2]) : Boolean.FALSE;
    }

    @Override
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        // IF(false,1) gives Boolean.FALSE, and IF(false,1,2) gives 2.
        return FunctionHelper.toBoolean(args[0]) ? args[1] : args.length > 2 ? args[2] : Boolean.FALSE;
    }

    public Type getType() {
        return LOGIC;
    }

    public String getCN() {
        return "IF(boolean,value1,value2):判断函数，boolean为true时返回value1，否则返回value2（省略时返回false）。\n"
                + "示例：\n"
                + "IF(true,2,8)等于2。\n"
                + "IF(false,\"first\",\"second\")等于\"second\"。";
    }

    public String getEN() {
        return "IF(boolean,value1,value2): Returns value1 if boolean is true, otherwise value2 (false when value2 is left out).\n"
                + "Example:\n"
                + "   IF(true,2,8) equals 2.\n"
                + "   IF(false,\"first\",\"second\") equals \"second\".";
    }
}
