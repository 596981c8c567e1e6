/*
 * Checks that Inter.getLocText returns a key's text from the text file of the given locale,
 * English for US and Chinese for CHINA. A key that no file holds comes back unchanged.
 */
package com.fr.general;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class InterTest {

    @Test
    public void textsComeFromTheLocaleFileOfTheLocale() {
        // The same lookup with another locale reads a different file.
        assertEquals("Bold Italic", Inter.getLocText("FRFont-bolditalic", Locale.US));
        assertEquals("\u7c97\u4f53", Inter.getLocText("FRFont-bold", Locale.CHINA));
        // a key the files lack shows as itself
        assertEquals("No-Such-Key", Inter.getLocText("No-Such-Key", Locale.US));
    }
}
