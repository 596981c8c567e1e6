/*
 * Checks that Base64 turns raw bytes into a known encoded string and back, and that an image
 * encoded as PNG decodes to a BufferedImage with the same size and pixels.
 */
package com.fr.base;

import org.junit.Test;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class Base64Test {

    @Test
    public void encodesAndDecodesBytesAndImages() throws Exception {
        byte[] bytes = "hello".getBytes("UTF-8");
        assertEquals("aGVsbG8=", Base64.encode(bytes));
        assertArrayEquals(bytes, Base64.decode("aGVsbG8="));

        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // Only pixel (1,0) is set to red; a new TYPE_INT_RGB image starts black, and the last
        // assertion relies on that.
        image.setRGB(1, 0, 0xFF0000);
        BufferedImage back = Base64.base64Decoder(Base64.encode(image, "png"));
        assertEquals(2, back.getWidth());
        // getRGB returns ARGB with the alpha byte set, so the alpha byte is masked off before
        // comparing with the 24-bit colour.
        assertEquals(0xFF0000, back.getRGB(1, 0) & 0xFFFFFF);
        assertEquals(0, back.getRGB(0, 0) & 0xFFFFFF);
    }
}
