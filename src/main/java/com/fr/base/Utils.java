package com.fr.base;

import com.fr.general.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * Static conversions and stream copying.
 */
public class Utils {

    private static final int BUFFER_SIZE = 4096;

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
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plain decimal text of d: whole numbers without ".0", never in exponent form (3.0 gives "3",
     * 1e20 gives "100000000000000000000"); NaN and infinities as Double writes them.
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        if (d == 0) {
            return "0";
        }
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /**
     * Copies all bytes of in to out; neither is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Reads in to its end as text in the encoding and closes it. A read failure ends the text at
     * what was read so far.
     */
    public static String inputStream2String(InputStream in, String encoding) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyBinaryTo(in, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to read.
            }
        }
        return new String(out.toByteArray(), encoding);
    }
}
