/*
 * Describes a cell style as a font plus a horizontal alignment. readXML takes the alignment from
 * an attribute and rebuilds the font from an FRFont child element, and writeXML writes the same
 * two parts back. equals and hashCode use both fields.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;
import javax.swing.SwingConstants;

/**
 * How a cell's content is shown: its font and its horizontal alignment (a SwingConstants value:
 * LEFT, CENTER or RIGHT).
 */
public class Style implements XMLable, Serializable {
    /**
     * Built from the field defaults, which are LEFT alignment and FRFont.getInstance().
     */
    public static final Style DEFAULT_STYLE = new Style();

    private FRFont frFont = FRFont.getInstance();
    private int horizontalAlignment = SwingConstants.LEFT;

    public FRFont getFRFont() {
        return frFont;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute gives LEFT, the same as the field default.
            horizontalAlignment = reader.getAttrAsInt("horizontal_alignment", SwingConstants.LEFT);
        } else if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            // The foreground is read with hasAlpha true, so the top byte of the stored getRGB
            // value stays the alpha and translucency survives a round trip. Missing attributes
            // give style 0, size 9 and black.
            frFont = FRFont.getInstance(reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                    reader.getAttrAsInt("style", 0), reader.getAttrAsFloat("size", 9),
                    new Color(reader.getAttrAsInt("foreground", Color.BLACK.getRGB()), true));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The alignment attribute is written before the FRFont child tag starts, because an
        // element's attributes must precede its children.
        writer.attr("horizontal_alignment", horizontalAlignment);
        writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
                .attr("size", frFont.getSize2D()).attr("foreground", frFont.getForeground().getRGB()).end();
    }

    /**
     * Two styles are equal only when both the alignment and the font are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof Style && horizontalAlignment == ((Style) obj).horizontalAlignment
                && ComparatorUtils.equals(frFont, ((Style) obj).frFont);
    }

    public int hashCode() {
        // For a font hash h, LEFT (2) gives 31h+2 and CENTER (0) gives 31h, so equal styles always
        // hash alike.
        return frFont.hashCode() * 31 + horizontalAlignment;
    }

    /**
     * The copy is shallow, so the clone shares the FRFont object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
