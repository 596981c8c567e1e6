package com.fr.stable.unit;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A length made from a value in a unit of its own (points, mm...), given by that unit's FU scale.
 */
public abstract class LEN_UNIT extends UNIT {

    protected LEN_UNIT(float value) {
        super(0L);
        // Float.toString keeps the printed digits, so 2.1f scales as 2.1 and not 2.0999999. The
        // result is rounded half up to whole FU.
        this.fu = new BigDecimal(Float.toString(value)).multiply(getScaleNumber()).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    protected LEN_UNIT(long fu) {
        super(fu);
    }

    protected BigDecimal getScaleNumber() {
        return BigDecimal.valueOf(getMoreFUScale() * 100L);
    }
}
