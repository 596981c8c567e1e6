/*
 * Derives numeric function IDs from function names by hashing each name with MD5 and keeping the
 * leading decimal digits, nine for an int and seventeen for a long. Both methods log and return -1
 * if MD5 is unavailable.
 */
package com.fr.stable.fun;

import com.fr.general.FRLogger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 和函数相关的一些方法
 */
public class FunctionHelper {

    /**
     * 根据函数名获取函数ID
     *
     * @return function id.
     */
    public static int generateFunctionID(String name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII name can hash differently
            // on different platforms.
            md5.update(name.getBytes());
            byte[] sign = md5.digest();
            // The digest is read as an unsigned integer and only its first nine decimal digits are
            // kept: a value whose decimal form begins 123456789012 gives 123456789, which always
            // stays below Integer.MAX_VALUE.
            String s = new BigInteger(1, sign).toString(10).substring(0, 9); // 转化为9位数的整数。
            if (!s.matches("\\d*")) {
                return -1;
            }
            return Integer.parseInt(s);
        } catch (NoSuchAlgorithmException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return -1;
    }

    /**
     * 根据函数名获取函数ID
     *
     * @return function id.
     */
    public static long generateFunctionIDL(String name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(name.getBytes());
            byte[] sign = md5.digest();
            // Seventeen digits top out at 99,999,999,999,999,999, below Long.MAX_VALUE, so
            // parseLong cannot overflow.
            String s = new BigInteger(1, sign).toString(10).substring(0, 17); // 转化为17位数的长整数
            if (!s.matches("\\d*")) {
                return -1;
            }
            return Long.parseLong(s);
        } catch (NoSuchAlgorithmException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return -1;
    }
}
