package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * A length held as a whole number of FU (3657600 FU to the inch).
 */
public abstract class UNIT {

    public static final FU ZERO = new FU(0L);

    protected long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }

    /**
     * Hundreds of FU in one of this unit.
     */
    protected abstract long getMoreFUScale();

    /**
     * FU in one of this unit.
     */
    protected abstract BigDecimal getScaleNumber();

    /**
     * Equality is by FU alone, so lengths of different unit classes holding the same FU are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof UNIT && ((UNIT) obj).fu == fu;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low, as Long.hashCode does, matching equals.
        return (int) (fu ^ (fu >>> 32));
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + fu + "]";
    }
}
