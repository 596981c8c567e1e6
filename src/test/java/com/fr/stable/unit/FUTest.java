/*
 * Checks conversions among pixels, points and the FU length unit, and that asking FU for the same
 * length returns the same object.
 */
package com.fr.stable.unit;

import com.fr.stable.Constants;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class FUTest {

    @Test
    public void convertsBetweenPixelsPointsAndFU() {
        // 96 px at 96 dpi is one inch.
        assertEquals(Constants.FU_PER_INCH, FU.valueOfPix(96, 96).getLen());
        // A repeated length of 123 gives back the identical object, not just an equal one.
        assertSame(FU.getInstance(123L), FU.getInstance(123L));
        assertSame(FU.ZERO, FU.valueOfPix(0, 72));

        assertEquals(12L * Constants.FU_PER_PT, PT.valueOf(12f).toFU());
        assertEquals(PT.valueOf(1f), PT.valueOfFU(Constants.FU_PER_PT));
        // A point and an FU holding the same length still compare unequal, so equality depends on
        // more than the length.
        assertFalse(PT.valueOf(1f).equals(FU.getInstance(Constants.FU_PER_PT)));
        // At 96 dpi, 12 pt is 12/72 inch; times 96 this gives 16 px.
        assertEquals(16d, PT.pt2pix(12, 96), 0d);
    }
}
