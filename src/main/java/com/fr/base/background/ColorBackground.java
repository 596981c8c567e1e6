/*
 * Fills a shape with one color. The color is saved to XML as its packed ARGB int and to JSON as
 * CSS color text, and a null color paints nothing and writes no XML attribute.
 */
package com.fr.base.background;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * One color filling the shape.
 */
public class ColorBackground extends AbstractBackground {

    private Color color;

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color != null) {
            Graphics2D g2 = (Graphics2D) g;
            // The previous color is put back after the fill so later drawing with the same
            // Graphics is not tinted.
            Color old = g2.getColor();
            g2.setColor(color);
            g2.fill(shape);
            g2.setColor(old);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject().put("color", StableUtils.javaColorToCSSColor(color));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String rgb = reader.getAttrAsString("color", null);
            // The attribute holds the signed ARGB int that writeXML stores, and the true flag
            // keeps its alpha byte.
            color = rgb == null ? null : new Color(Integer.parseInt(rgb), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
    }
}
