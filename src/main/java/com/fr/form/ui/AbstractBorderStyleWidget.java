/*
 * Adds a border style and a background to a margin widget and keeps the two in step.
 * setBorderStyle copies the style's background into the widget's own field, while
 * setBorderStyleNoBackground leaves that field alone. Both values go into the JSON config and the
 * XML form, each after the superclass has handled its own part.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

/**
 *
 * 带有边框样式的控件类
 *
 */
public abstract class AbstractBorderStyleWidget extends AbstractMarginWidget {
    /**
     * Starts as an empty style, so it stays non-null unless a setter passes null; background
     * starts null and is only sent or written once set.
     */
    protected LayoutBorderStyle borderStyle = new LayoutBorderStyle();
    protected Background background;

    @Override
    public abstract String getXType();

    @Override
    public abstract boolean isEditor();

    @Override
    public abstract String[] supportedEvents();

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public LayoutBorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(LayoutBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
        // Replaces any earlier background with the style's own; the argument must not be null,
        // since it is dereferenced here.
        setBackground(borderStyle.getBackground());
    }

    public void setBorderStyleNoBackground(LayoutBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    public JSONObject createJSONConfig(Repository data, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(data, cal, nodeVisitor);

        if (background != null) {
            // Mobile devices get the background's own JSON form; other devices get the form
            // BaseHTMLWriterUtils builds with the repository.
            if (data.getDevice().isMobile()) {
                jo.put("widgetBackground", background.toJSONObject());
            } else {
                jo.put("widgetBackground", BaseHTMLWriterUtils.jsonBackground(background, data));
            }
        }
        if (borderStyle != null) {
            borderStyle.createJSONConfig(data, jo);
        }

        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child elements are handled here, after the superclass has read the same node.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Border".equals(tagName)) {
                final LayoutBorderStyle border = new LayoutBorderStyle();

                // The Border element wraps the style one level down, so an anonymous reader steps
                // into it before reading into border.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        reader.readXMLObject(border);
                    }
                });
                // This also takes the border's background, so a Background element read after
                // Border replaces it, while one read before it is overwritten.
                setBorderStyle(border);
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (borderStyle != null) {
            borderStyle.writeXML(writer);
        }

        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
    }
}
