/*
 * Implements the BITOPERATION formula function. It applies the bitwise operator named by the third
 * argument to two integers in 64-bit arithmetic. It returns an Integer when the result fits in int
 * range and a Long otherwise.
 */
package com.fr.function;

import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public class BITOPERATION extends AbstractFunction{
    @Override
    public Object run(Object[] values) {
        // Exactly three arguments are required.
        if(values.length < 3 || values.length > 3){
            return Primitive.ERROR_NAME;
        }
        Object obj3 = values[2];
        // Both operands are converted to numbers and read with longValue, so the operation works
        // on 64-bit values.
        long value1 = GeneralUtils.objectToNumber(values[0],false).longValue();
        long value2 = GeneralUtils.objectToNumber(values[1],false).longValue();

        // The operator must equal one of the listed strings exactly; any other value, including a
        // non-string, falls through to ERROR_NAME.
        if("&".equals(obj3)){
            return convert(value1 & value2);
        }else{
            if("|".equals(obj3)){
                return convert(value1 | value2);
            }else{
                if("^".equals(obj3)){
                    return convert(value1 ^ value2);
                }else{
                    if ("<<".equals(obj3)){
                        // The shift count is cast to int, and Java uses only the low six bits of a
                        // count when shifting a long, so a count of 64 shifts by 0.
                        return convert(value1 << (int)value2);
                    }else{
                        if(">>".equals(obj3)){
                            return convert(value1 >> (int)value2);
                        }else{
                            if(">>>".equals(obj3)){
                                return convert(value1 >>> (int)value2);
                            }else{
                                if("^~".equals(obj3)){
                                    // Bitwise XNOR: 4 ^ 2 = 6, and ~6 = -7.
                                    return convert(~(value1 ^ value2));
                                }
                            }
                        }
                    }
                }
            }
        }
        return Primitive.ERROR_NAME;
    }

    private Object convert(long value){
        // Narrows the result to Integer when it lies in int range; for example, 1 << 40 =
        // 1099511627776 is returned as a Long.
        if(value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE){
            return new Integer((int)value);
        }else{
            return new Long(value);
        }
    }

    @Override
    public Type getType() {
        return LOGIC;
    }
    @Override
    public String getCN() {
        return "BITOPERATIOIN(int,int,op) 位运算，返回两个整数根据op进行位运算后的结果。\n"
                + "int:十进制整数。\n"
                + "op:位运算操作符，支持\"&\"(与),\"|\"(或),\"^\"(异或),\"<<\"(左移),\">>\"(右移)。\n"
                + "示例：\n"
                + "BITOPERATION(4,2,\"&\")表示4与2进行\"与\"运算,结果等于0。\n"
                + "BITOPERATION(4,2,\"|\")表示4与2进行\"或\"运算,结果等于6。\n"
                + "BITOPERATION(4,2,\"^\")表示4与2进行\"异或\"运算,结果等于6。\n"
                + "BITOPERATION(4,2,\"<<\")表示4按位左移2位，结果等于16。\n"
                + "BITOPERATION(4,2,\">>\")表示4按位右移2位，结果等于1。\n"
                + "BITOPERATION(4,2,\"^~\")表示4与2进行\"同或\"运算,结果为-7。";
    }

    @Override
    public String getEN() {
        return "BITOPERATIOIN(int,int,op) bit operation, Return after two integer bit operations according to the op.\n"
                + "int:decimal integer。\n"
                + "op:An arithmetic operator，support\"&\"(and),\"|\"(or),\"^\"(xor),\"<<\"(left shift),\">>\"(right shift)。\n"
                + "Example：\n"
                + "BITOPERATION(4,2,\"&\")indicate that 4 and 2 operate with \"and\",the result is 0.\n"
                + "BITOPERATION(4,2,\"|\")indicate that 4 and 2 operate with \"or\",the result is 6.\n"
                + "BITOPERATION(4,2,\"^\")indicate that 4 and 2 operate with \"xor\",the result is 6.\n"
                + "BITOPERATION(4,2,\"<<\")indicate that 4 left shift 2 by bit，the result is 16.\n"
                + "BITOPERATION(4,2,\">>\")indicate that 4 right shift 2 by bit，the result is 1.\n"
                + "BITOPERATION(4,2,\"^~\")indicate that 4 and 2 operate with \"xnor;\",the result is -7.";
    }
}
