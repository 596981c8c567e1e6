package com.fr.data.core.db;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * A binary database value: an image when its bytes hold one, otherwise text.
 */
public class BinaryObject {

    private final byte[] bytes;

    public BinaryObject(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the image the bytes hold, or null
     */
    public Image getImage() {
        try {
            // ImageIO.read gives null when no installed reader recognises the bytes, so data that
            // is not an image also ends as null.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @param isBase64 true for the bytes as base64 text
     * @param name     the attachment name the caller has for it; the value is given inline
     * @return base64 text, the image, or the bytes read as text
     */
    public Object getValue(boolean isBase64, String name) {
        if (isBase64) {
            return Base64.getEncoder().encodeToString(bytes);
        }
        Image image = getImage();
        // The image is tried first, so bytes that decode as an image never come back as text. Text
        // is decoded with the platform default charset.
        return image != null ? image : new String(bytes);
    }
}
