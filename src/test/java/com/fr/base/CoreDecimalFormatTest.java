/*
 * Checks that CoreDecimalFormat rounds half up at the number of fraction digits its pattern
 * allows, while keeping the pattern's grouping and zero padding.
 */
package com.fr.base;

import org.junit.Test;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class CoreDecimalFormatTest {

    @Test
    public void roundsHalfUpAtThePatternScale() {
        String pattern = "#,##0.00";
        // Locale.US symbols fix the grouping and decimal separators, so the expected strings do
        // not depend on the default locale.
        CoreDecimalFormat format = new CoreDecimalFormat(new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)), pattern);
        // DecimalFormat alone gives "2.34" (the double is just under 2.345).
        assertEquals("2.35", format.formatRoundingModeUp(2.345));
        // 1234.5 checks the grouping comma and the zero padding to two places as well as the
        // rounding.
        assertEquals("1,234.50", format.formatRoundingModeUp(1234.5));
    }
}
