/*
 * Draws an image inside a shape by one of five layout codes, clipped to the shape's bounds so
 * nothing spills outside. The layout travels as an XML attribute and the image as the encoded text
 * of an IM child element, the same encoding toJSONObject puts under image. A code other than
 * tiled, center, extend or adjust falls through to drawing at the top left at natural size.
 */
package com.fr.base.background;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An image laid out in the shape: tiled, centered, stretched, at the top left, or scaled to fit
 * keeping its proportions.
 */
public class ImageBackground extends AbstractBackground {

    public static final int LAYOUT_TILED = 0;
    public static final int LAYOUT_CENTER = 1;
    public static final int LAYOUT_EXTEND = 2;
    public static final int LAYOUT_DEFAULT = 3;
    public static final int LAYOUT_ADJUST = 4;

    private Image image;
    private int layout = LAYOUT_DEFAULT;
    public Image getDefaultImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * The layout the image is drawn with.
     */
    public int getLayout4Draw() {
        return layout;
    }

    /**
     * The cell the background belongs to: none, (-1, -1).
     */
    public Point getCellPoint() {
        return new Point(-1, -1);
    }

    public void paint(Graphics g, Shape shape) {
        int w = image == null ? -1 : image.getWidth(null);
        int h = image == null ? -1 : image.getHeight(null);
        // An absent image, or one whose width or height is not yet known (negative) or zero, draws
        // nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        Rectangle2D b = shape.getBounds2D();
        // Clipping a copy of the Graphics leaves the caller's clip untouched, and the copy is
        // disposed once drawing ends.
        Graphics clip = g.create();
        clip.clipRect((int) b.getX(), (int) b.getY(), (int) Math.ceil(b.getWidth()), (int) Math.ceil(b.getHeight()));
        int x = (int) b.getX();
        int y = (int) b.getY();
        int bw = (int) b.getWidth();
        int bh = (int) b.getHeight();
        if (layout == LAYOUT_TILED) {
            // Tiles step by the image size from the top left, and the last row and column are cut
            // off by the clip.
            for (int ty = y; ty < y + bh; ty += h) {
                for (int tx = x; tx < x + bw; tx += w) {
                    clip.drawImage(image, tx, ty, null);
                }
            }
        } else if (layout == LAYOUT_CENTER) {
            // An image larger than the bounds gets a negative offset and is cropped evenly on both
            // sides by the clip.
            clip.drawImage(image, x + (bw - w) / 2, y + (bh - h) / 2, null);
        } else if (layout == LAYOUT_EXTEND) {
            clip.drawImage(image, x, y, bw, bh, null);
        } else if (layout == LAYOUT_ADJUST) {
            // The smaller ratio makes the whole image fit: a 100x50 image in 200x200 scales by 2
            // to 200x100 and is centered 50 pixels down.
            double scale = Math.min((double) bw / w, (double) bh / h);
            int sw = (int) (w * scale);
            int sh = (int) (h * scale);
            clip.drawImage(image, x + (bw - sw) / 2, y + (bh - sh) / 2, sw, sh, null);
        } else {
            clip.drawImage(image, x, y, null);
        }
        clip.dispose();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject().put("layout", layout);
        return image == null ? jo : jo.put("image", GeneralXMLTools.imageEncode(image));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            layout = reader.getAttrAsInt("layout", LAYOUT_DEFAULT);
        } else if (reader.isChildNode() && "IM".equals(reader.getTagName()) && reader.getElementValue() != null) {
            image = GeneralXMLTools.imageDecode(reader.getElementValue().getBytes());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("layout", layout);
        if (image != null) {
            writer.startTAG("IM").textNode(GeneralXMLTools.imageEncode(image)).end();
        }
    }
}
