/*
 * Checks how point sizes map to FR sizes at 8 units per point, snapped down to a multiple of 4,
 * that is half a point. It also checks how a size is shown at a given resolution.
 */
package com.fr.general;

import org.junit.Test;

import java.awt.Font;

import static org.junit.Assert.assertEquals;

public class FRFontTest {

    @Test
    public void pointSizesBecomeFRSizesInStepsOfHalfAPoint() {
        // 9 pt times 8 is 72; at 96 dpi it shows as 9 × 96 / 72 = 12.
        FRFont nine = FRFont.getInstance("Dialog", Font.BOLD, 9);
        assertEquals(72, nine.getFRSize());
        assertEquals(9, nine.getSize());
        assertEquals(12, nine.getShowSize(96));

        // 10.5 times 8 is 84, already a multiple of 4, so the size stays exactly 10.5.
        FRFont tenAndHalf = FRFont.getInstance("Dialog", Font.PLAIN, 10.5f);
        assertEquals(84, tenAndHalf.getFRSize());
        assertEquals(10.5f, tenAndHalf.getSize2D(), 0.0001f);

        // 10.4pt is FR size 83, rounded down to a multiple of 4: 80, that is 10pt
        FRFont tenAndLittle = FRFont.getInstance("Dialog", Font.PLAIN, 10.4f);
        assertEquals(80, tenAndLittle.getFRSize());
        assertEquals(10f, tenAndLittle.getSize2D(), 0.0001f);
    }
}
