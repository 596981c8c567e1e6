/*
 * Implements the ADDARRAY formula function. It returns a new array made of the first array with a
 * second array's elements, or one single value, spliced in at a 1-based position. run checks the
 * arguments and reads the optional position, and addElement does the copying without changing the
 * input arrays.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 在一个数组的指定位置处插入另一个数组
 */
public class ADD2ARRAY extends AbstractCellFunction {

    @Override
    public Object run(Object[] args) {
        // Two or three arguments are accepted, and the first must be an FArray; otherwise the call
        // yields ERROR_VALUE.
        if (args.length < 2 || args.length > 3) {
            return Primitive.ERROR_VALUE;
        }
        Object mainArrayArg = args[0];
        if (!(mainArrayArg instanceof FArray)) {
            return Primitive.ERROR_VALUE;
        }
        FArray mainFArray = (FArray) mainArrayArg;

        Object subArrayArg = args[1];
        int startIndex = 0;
        if (args.length == 3) {
            Object startIndexArg = args[2];
            // A position that is not an Integer, such as a Double, is ignored and the default 0
            // stays, which addElement then raises to 1.
            if (startIndexArg instanceof Integer) {
                startIndex = Integer.parseInt(startIndexArg.toString());
            }
        }
        return addElement(mainFArray, subArrayArg, startIndex);
    }

    /**
     * 向数组中插入元素
     * @param mainFArray 表示原始的数组
     * @param subArrayArg 表示需要插入的数组或插入的元素
     * @param startIndex 表示起始插入的位置
     * @return 插入元素后的数组
     */
    private FArray addElement(FArray mainFArray, Object subArrayArg, int startIndex) {
        FArray newFArray = new FArray();
        // Clamps the 1-based position into the range 1 to length+1. For a five-element array, 0
        // becomes 1 (insert at the front) and 9 becomes 6 (append at the end).
        if (startIndex < 1) {
            startIndex = 1;
        }
        if (startIndex > mainFArray.length() + 1) {
            startIndex = mainFArray.length() + 1;
        }
        // An FArray argument is spread into its elements; any other value is inserted as a single
        // element.
        if (subArrayArg instanceof FArray) {
            FArray subFArray = (FArray) subArrayArg;
            // Trace with [3,4,1,5,7], [23,43,22] and 3: indexes 0-1 copy 3 and 4, then 23, 43 and
            // 22 are added, then indexes 2-4 copy 1, 5 and 7.
            for (int i = 0; i < startIndex - 1; i++) {
                newFArray.add(mainFArray.elementAt(i));
            }
            for (int i = 0; i < subFArray.length(); i++) {
                newFArray.add(subFArray.elementAt(i));
            }
            for (int i = startIndex - 1; i < mainFArray.length(); i++) {
                newFArray.add(mainFArray.elementAt(i));
            }
        } else {
            for (int i = 0; i < startIndex - 1; i++) {
                newFArray.add(mainFArray.elementAt(i));
            }
            newFArray.add(subArrayArg);
            for (int i = startIndex - 1; i < mainFArray.length(); i++) {
                newFArray.add(mainFArray.elementAt(i));
            }
        }

        return newFArray;
    }

    @Override
    public Function.Type getType() {
        return Function.ARRAY;
    }
    @Override
    public String getCN() {
        return "ADDARRAY(array, insertArray, start):在数组第start个位置插入insertArray中的所有元素，再返回该数组。\n"
                + "示例：\n"
                + "ADDARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)返回[3, 4, 23, 43, 22, 1, 5, 7].\n"
                + "ADDARRAY([3, 4, 1, 5, 7], \"测试\", 3)返回[3, 4, \"测试\", 1, 5, 7].\n"
                + "注意：如果start为小于1的数或者不写start参数，则默认从数组的第一位开始插入数组元素。";
    }
    @Override
    public String getEN() {
        return "ADDARRAY(array, insertArray, start):In the first start of the array insert all elements of insertArray，then return the array.\n"
                + "Example：\n"
                + "ADDARRAY([3, 4, 1, 5, 7], [23, 43, 22], 3)return[3, 4, 23, 43, 22, 1, 5, 7].\n"
                + "ADDARRAY([3, 4, 1, 5, 7], \"test\", 3)return[3, 4, \"test\", 1, 5, 7].\n"
                + "Note: if the start position is less than 1 or not write the start parameter, the default from the first began to insert array element of the array.";
    }

}
