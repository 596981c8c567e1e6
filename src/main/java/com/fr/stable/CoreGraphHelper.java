package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Makes images to paint on.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * An ARGB image, at least 1x1.
     */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * @param imageType one of the BufferedImage.TYPE_ constants
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }
}
