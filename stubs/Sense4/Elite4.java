package Sense4;

/**
 * Stand-in for the driver of the USB hardware licence lock (a native library that talks to the
 * dongle). There is no such device here: reading the lock always fails, so licences bound to a
 * lock are always refused.
 */
public class Elite4 {

    private Elite4() {
    }

    /**
     * @return the serial number of the plugged-in lock; never returns here
     */
    public static byte[] readElite4Serial() {
        throw new IllegalStateException("No hardware licence lock found");
    }
}
