package com.fr.general.script;

/**
 * Conversions the formula functions share.
 */
public class FunctionHelper {

    /**
     * d as an Integer when it is whole and fits one, otherwise as a Double.
     */
    public static Number asNumber(double d) {
        // E.g. 3.0 gives Integer 3, while 3.5 and 3e10 stay Double. NaN fails the first test and
        // infinities fail the range, so both stay Double.
        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) d);
        }
        return Double.valueOf(d);
    }

    /**
     * Formula truth: a Boolean as it is, a number when not 0, the text "true" in any case.
     */
    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        // Other strings and null are false; e.g. "TRUE" is true, "1" is false.
        return o instanceof String && Boolean.valueOf((String) o).booleanValue();
    }
}
