/*
 * Checks the regex text of two input rules and that check box widgets paint their state. The
 * images of a checked and an unchecked box differ pixel by pixel. A check box group draws nothing
 * without a dictionary, and once it has one, it draws different images for different selected
 * values.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.form.ui.reg.IDCardReg;
import com.fr.form.ui.reg.NoneReg;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class RegAndImageTest {

    /**
     * Reads every ARGB pixel row by row into one array, using the image width as the scan size, so
     * that two images compare with Arrays.equals.
     */
    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void regTexts() {
        assertEquals("idcardRegex", new IDCardReg().toRegText());
        assertEquals("", new NoneReg().toRegText());
    }

    @Test
    public void checkBoxesDrawTheirState() {
        Style style = Style.DEFAULT_STYLE;
        CheckBox box = new CheckBox();
        box.setText("agree");
        // toImage takes the state as a boolean here and as the string "false" below, in a 60 by 40
        // image.
        BufferedImage on = box.toImage(true, 60, 40, style);
        assertEquals(60, on.getWidth());
        assertFalse(Arrays.equals(pixels(on), pixels(box.toImage("false", 60, 40, style))));

        CheckBoxGroup group = new CheckBoxGroup();
        // Without a dictionary the group has no options and returns null.
        assertNull(group.toImage("a", 80, 40, style));
        // A one-column table with the values a and b, where column 0 serves as both key and text,
        // gives the group two options.
        group.setDictionary(new TableDataDictionary(new ArrayTableData(new String[]{"k"}, new Object[][]{{"a"}, {"b"}}), 0, 0));
        assertFalse(Arrays.equals(pixels(group.toImage("a", 80, 40, style)), pixels(group.toImage("b", 80, 40, style))));
    }
}
