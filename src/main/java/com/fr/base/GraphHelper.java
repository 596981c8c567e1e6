package com.fr.base;

import com.fr.stable.Constants;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers: font measuring, strings and images laid out in a box.
 */
public class GraphHelper {

    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    private GraphHelper() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        synchronized (MEASURE) {
            return MEASURE.getFontMetrics(font);
        }
    }

    /**
     * Draws s with its baseline at (x, y).
     */
    public static void drawString(Graphics g, String s, double x, double y) {
        if (s == null || s.length() == 0) {
            return;
        }
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).drawString(s, (float) x, (float) y);
        } else {
            g.drawString(s, (int) x, (int) y);
        }
    }

    /**
     * Draws the image at its own size in the box (0, 0, width, height) with a layout of
     * Constants.IMAGE_*.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout) {
        paintImage(g, width, height, image, layout, -1, -1, -1, -1, false);
    }

    /**
     * Draws the image in the box (0, 0, width, height). The image size is imageWidth x
     * imageHeight, or its own where those are not positive. Layouts (Constants.IMAGE_*): TILED
     * repeats it, CENTER centres it, EXTEND stretches it over the box, ADJUST scales it to fit
     * keeping its proportions and centres it; DEFAULT (and any other) places it by hAlign
     * (Constants.LEFT, CENTER, RIGHT) and vAlign (TOP, CENTER, BOTTOM), -1 meaning left or top.
     * smooth asks for bilinear scaling.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int imageWidth, int imageHeight, boolean smooth) {
        if (image == null) {
            return;
        }
        int iw = imageWidth > 0 ? imageWidth : image.getWidth(null);
        int ih = imageHeight > 0 ? imageHeight : image.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return;
        }
        if (smooth && g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        switch (layout) {
            case Constants.IMAGE_TILED:
                for (int x = 0; x < width; x += iw) {
                    for (int y = 0; y < height; y += ih) {
                        g.drawImage(image, x, y, iw, ih, null);
                    }
                }
                break;
            case Constants.IMAGE_CENTER:
                g.drawImage(image, (width - iw) / 2, (height - ih) / 2, iw, ih, null);
                break;
            case Constants.IMAGE_EXTEND:
                g.drawImage(image, 0, 0, width, height, null);
                break;
            case Constants.IMAGE_ADJUST:
                double scale = Math.min((double) width / iw, (double) height / ih);
                int w = (int) Math.round(iw * scale);
                int h = (int) Math.round(ih * scale);
                g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
                break;
            default:
                g.drawImage(image, position(hAlign, Constants.RIGHT, width - iw), position(vAlign, Constants.BOTTOM, height - ih), iw, ih, null);
        }
    }

    private static int position(int align, int far, int room) {
        if (align == Constants.CENTER) {
            return room / 2;
        }
        return align == far ? room : 0;
    }
}
