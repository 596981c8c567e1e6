/*
 * Paints a two-color linear gradient over a shape's bounds. Its start color, end color and
 * direction are read from and written to XML as ARGB ints and direction code, and go to JSON as
 * CSS colors plus the direction. The defaults are white to black, left to right.
 */
package com.fr.base.background;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A gradient from one color to another across the shape, left to right or top to bottom.
 */
public class GradientBackground extends AbstractBackground {

    public static final int LEFT2RIGHT = 0;

    private Color startColor = Color.WHITE;
    private Color endColor = Color.BLACK;
    private int direction = LEFT2RIGHT;

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2 = (Graphics2D) g;
        Rectangle2D b = shape.getBounds2D();
        // The gradient always starts at the bounds' top left. With LEFT2RIGHT it ends at the top
        // right, and any other direction ends it at the bottom left, so it runs downward; bounds
        // (10,20,100,50) left to right go from (10,20) to (110,20).
        float x2 = (float) (direction == LEFT2RIGHT ? b.getMaxX() : b.getX());
        float y2 = (float) (direction == LEFT2RIGHT ? b.getY() : b.getMaxY());
        Paint old = g2.getPaint();
        g2.setPaint(new GradientPaint((float) b.getX(), (float) b.getY(), startColor, x2, y2, endColor));
        g2.fill(shape);
        // Restoring the paint keeps the gradient from carrying over into later drawing on the same
        // Graphics.
        g2.setPaint(old);
    }

    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject().put("start", StableUtils.javaColorToCSSColor(startColor))
                .put("end", StableUtils.javaColorToCSSColor(endColor)).put("direction", direction);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            startColor = new Color(reader.getAttrAsInt("startColor", Color.WHITE.getRGB()), true);
            endColor = new Color(reader.getAttrAsInt("endColor", Color.BLACK.getRGB()), true);
            direction = reader.getAttrAsInt("direction", LEFT2RIGHT);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("startColor", startColor.getRGB()).attr("endColor", endColor.getRGB()).attr("direction", direction);
    }
}
