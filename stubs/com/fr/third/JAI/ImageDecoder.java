package com.fr.third.JAI;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Stand-in for the image decoder of the JAI image codec library (repackaged, not published):
 * reads the pages of an image through the javax.imageio reader of its format.
 */
public class ImageDecoder {
    private String name;
    private InputStream src;

    ImageDecoder(String name, InputStream src) {
        this.name = name;
        this.src = src;
    }

    /**
     * @param page index of the page (image) to read, from 0
     */
    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
        if (!readers.hasNext()) {
            throw new IOException("No reader for image format " + name);
        }
        ImageReader reader = readers.next();
        // Each call reads src from where the last one stopped, so only one page comes from a
        // decoder; JAI's decoder seeks in its stream and can decode page after page.
        ImageInputStream in = ImageIO.createImageInputStream(src);
        try {
            reader.setInput(in);
            return reader.read(page);
        } finally {
            reader.dispose();
            in.close();
        }
    }
}
