package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static conversions and stream copying.
 */
public class Utils {

    private Utils() {
    }

    public static String objectToString(Object obj) {
        return GeneralUtils.objectToString(obj);
    }

    /**
     * The number written in str, or null when it is not one.
     */
    public static Number string2Number(String str) {
        return GeneralUtils.string2Number(str);
    }

    /**
     * Whether str is non-empty and made of digits only.
     */
    public static boolean isNumeric(String str) {
        // Null and the empty string both give false, so an empty string never counts as numeric.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9; a sign, space or
            // decimal point gives false.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plain decimal text of d, as GeneralUtils.objectToString writes a Double.
     */
    public static String doubleToString(double d) {
        // d is boxed to a Double before it is handed on.
        return GeneralUtils.objectToString(d);
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        IOUtils.copyBinaryTo(in, out);
    }

    public static String inputStream2String(InputStream in, String encoding) throws UnsupportedEncodingException {
        return IOUtils.inputStream2String(in, encoding);
    }
}
