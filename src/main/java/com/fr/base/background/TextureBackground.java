/*
 * Fills a shape with a repeated image held as a BufferedImage, stored in XML as the encoded text
 * of an IM child element. Without a texture it paints and writes nothing.
 */
package com.fr.base.background;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A texture image repeated over the shape.
 */
public class TextureBackground extends AbstractBackground {

    private BufferedImage texture;

    public void paint(Graphics g, Shape shape) {
        if (texture == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        // Anchoring at the user-space origin with the texture's own size lines tiles up with that
        // origin rather than with the shape, at natural size.
        g2.setPaint(new TexturePaint(texture, new Rectangle2D.Double(0, 0, texture.getWidth(), texture.getHeight())));
        g2.fill(shape);
        g2.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "IM".equals(reader.getTagName()) && reader.getElementValue() != null) {
            Image image = GeneralXMLTools.imageDecode(reader.getElementValue().getBytes());
            // A decoded image that is not a BufferedImage cannot feed TexturePaint, so it leaves
            // the texture null.
            texture = image instanceof BufferedImage ? (BufferedImage) image : null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (texture != null) {
            writer.startTAG("IM").textNode(GeneralXMLTools.imageEncode(texture)).end();
        }
    }
}
