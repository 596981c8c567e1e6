package com.fr.form.ui;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The border drawn round a widget: line width in pixels (0 for none), colour and corner radius.
 * The background it carries is written by the widget, not here.
 */
public class LayoutBorderStyle implements XMLable, Serializable {
    public static final String XML_TAG = "Border";

    private int border;
    private Color color = Color.BLACK;
    private int borderRadius;
    private Background background;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Puts the border as "border", {width, color, radius}, when it has one.
     */
    public void createJSONConfig(Repository repository, JSONObject jo) throws JSONException {
        // A width of 0 or below puts no border, so colour and radius are not sent either.
        if (border > 0) {
            jo.put("border", new JSONObject().put("width", border)
                    .put("color", StableUtils.javaColorToCSSColor(color)).put("radius", borderRadius));
        }
    }

    /**
     * Reads the attributes of the element inside the Border element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes give width 0, black and radius 0.
            border = reader.getAttrAsInt("border", 0);
            // true keeps the alpha byte of the stored int, so a translucent colour survives a
            // round trip.
            color = new Color(reader.getAttrAsInt("color", Color.BLACK.getRGB()), true);
            borderRadius = reader.getAttrAsInt("borderRadius", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always written, even at width 0, so reading it back restores colour and radius.
        writer.startTAG(XML_TAG).startTAG("border").attr("border", border).attr("color", color.getRGB())
                .attr("borderRadius", borderRadius).end().end();
    }

    public boolean equals(Object obj) {
        // background is not compared, as it is not written here either.
        return obj instanceof LayoutBorderStyle && border == ((LayoutBorderStyle) obj).border
                && ComparatorUtils.equals(color, ((LayoutBorderStyle) obj).color)
                && borderRadius == ((LayoutBorderStyle) obj).borderRadius;
    }

    public Object clone() throws CloneNotSupportedException {
        // Field-by-field copy from Object.clone: Color is immutable, but background is the same
        // object in both copies.
        return super.clone();
    }
}
