package com.fr.stable.unit;

import com.fr.stable.Constants;

import java.math.BigDecimal;

/**
 * A length held as a whole number of FU (3657600 FU to the inch), convertible to pixels, points,
 * millimetres and inches.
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

    public double toPixD(int resolution) {
        return (double) fu * resolution / Constants.FU_PER_INCH;
    }

    /**
     * Hundreds of FU in one of this unit.
     */
    protected abstract long getMoreFUScale();

    /**
     * FU in one of this unit.
     */
    protected abstract BigDecimal getScaleNumber();

    public boolean equals(Object obj) {
        return obj instanceof UNIT && ((UNIT) obj).fu == fu;
    }

    public int hashCode() {
        return (int) (fu ^ (fu >>> 32));
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + fu + "]";
    }
}
