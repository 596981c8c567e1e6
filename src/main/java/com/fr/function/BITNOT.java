/*
 * Implements the BITNOT formula function, which returns the bitwise complement of an integer.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * 对一个整数按位取反
 * */
public class BITNOT extends AbstractFunction{

    @Override
    public Object run(Object[] values) {
        if(values.length < 1){
            return Primitive.ERROR_NAME;
        }
        Object obj = values[0];
        // Only an Integer is accepted; Long or Double values yield ERROR_NAME. The complement of n
        // is -n-1, so 3 gives -4 and 12 gives -13.
        if (obj instanceof Integer) {
            int intObj = ((Integer) obj).intValue();
            return new Integer(~intObj);
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    @Override
    public Type getType() {
        return LOGIC;
    }
    @Override
    public String getCN() {
        return "BITNOT(int):将一个十进制整数进行二进制取反运算。\n"
                + "int:需要进行转换的十进制数。\n"
                + "示例：\n"
                + "BITNOT(3)等于-4。\n"
                + "BITNOT(12)等于-13。";
    }

    @Override
    public String getEN() {
        return "BITNOT(int):To take against a decimal integer to binary arithmetic.\n"
                + "int:the decimal number which need to convert \n"
                + "Example：\n"
                + "BITNOT(3) = -4。\n"
                + "BITNOT(12) = -13。";
    }
}
