package com.fr.stable.core;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * A random (version 4) identifier, written in the usual 8-4-4-4-12 hex form.
 */
public final class UUID implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final long high;
    private final long low;

    private UUID(long high, long low) {
        this.high = high;
        this.low = low;
    }

    public static UUID randomUUID() {
        long high = (RANDOM.nextLong() & ~0xf000L) | 0x4000L;
        long low = (RANDOM.nextLong() & ~(0x3L << 62)) | (0x2L << 62);
        return new UUID(high, low);
    }

    public String toString() {
        return hex(high >>> 32, 8) + "-" + hex(high >>> 16, 4) + "-" + hex(high, 4) + "-" + hex(low >>> 48, 4) + "-" + hex(low, 12);
    }

    private static String hex(long value, int digits) {
        long bit = 1L << (digits * 4);
        return Long.toHexString(bit | (value & (bit - 1))).substring(1);
    }

    public boolean equals(Object o) {
        return o instanceof UUID && ((UUID) o).high == high && ((UUID) o).low == low;
    }

    public int hashCode() {
        return (int) (high ^ (high >>> 32) ^ low ^ (low >>> 32));
    }
}
