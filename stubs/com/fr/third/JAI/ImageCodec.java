package com.fr.third.JAI;

import java.io.InputStream;

/**
 * Stand-in for the codec registry of the JAI image codec library (repackaged, not published):
 * decoding is handed on to javax.imageio, which reads TIFF among others.
 */
public class ImageCodec {

    private ImageCodec() {
    }

    /**
     * @param name  image format name, e.g. "tiff"
     * @param param decoding parameters; unused
     */
    public static ImageDecoder createImageDecoder(String name, InputStream src, Object param) {
        // An unknown format name still gives a decoder here and fails only on decode; JAI gives
        // null.
        return new ImageDecoder(name, src);
    }
}
