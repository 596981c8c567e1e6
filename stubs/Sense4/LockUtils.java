package Sense4;

/**
 * Stand-in for the helpers of the USB hardware licence lock driver: only the hex encoding of a
 * lock serial number.
 */
public class LockUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private LockUtils() {
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
