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

    /**
     * One shared 1x1 image graphics, used only for measuring. It is locked on each use because one
     * Graphics2D is not meant to serve several threads at once.
     */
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
            // Plain Graphics takes int coordinates, so the fractions are truncated.
            g.drawString(s, (int) x, (int) y);
        }
    }

    /**
     * Draws the image at its own size in the box (0, 0, width, height), as paintImage does.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout) {
        // The -1 sizes mean the image's own size.
        paintImage(g, width, height, image, layout, -1, -1, -1, -1, false);
    }

    /**
     * Draws the image centred in the box (0, 0, width, height), at imageWidth x imageHeight or
     * its own size where those are not positive; with the layout Constants.IMAGE_ADJUST it is
     * scaled to fit, keeping its proportions. The callers' layouts (CENTER, ADJUST) do not use
     * hAlign and vAlign. smooth asks for bilinear scaling.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int imageWidth, int imageHeight, boolean smooth) {
        if (image == null) {
            return;
        }
        int iw = imageWidth > 0 ? imageWidth : image.getWidth(null);
        int ih = imageHeight > 0 ? imageHeight : image.getHeight(null);
        // An image whose size is not known yet reports -1, and nothing is drawn then.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        if (smooth && g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        if (layout == Constants.IMAGE_ADJUST) {
            // The smaller ratio fits both sides: a 200x100 image in a 100x100 box scales by 0.5 to
            // 100x50.
            double scale = Math.min((double) width / iw, (double) height / ih);
            iw = (int) Math.round(iw * scale);
            ih = (int) Math.round(ih * scale);
        }
        // Centred by integer halves. An image larger than the box gets negative offsets and
        // overflows it equally on both sides.
        g.drawImage(image, (width - iw) / 2, (height - ih) / 2, iw, ih, null);
    }
}
