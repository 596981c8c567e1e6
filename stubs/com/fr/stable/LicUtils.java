package com.fr.stable;

/**
 * Stand-in for the licence verification, which is not part of this code and cannot be had
 * here. Like a licence server's stand-in it always refuses: it reads no file and finds no
 * licence, so the product stays unregistered.
 */
public class LicUtils {

    private LicUtils() {
    }

    /**
     * The licence's bytes: always null, there is no licence.
     */
    public static byte[] getBytes() {
        return null;
    }

    /**
     * An item ("KEY", "PROJECTNAME"...) of the licence: always null.
     */
    public static String getItemFromLic(String item) {
        return null;
    }

    /**
     * Whether the licence is a temporary one: never, there is none.
     */
    public static boolean isTempLic() {
        return false;
    }
}
