package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A widget configured once under a name, used wherever a {@link NameWidget} names it.
 */
public class WidgetConfig implements XMLable, Serializable {

    private Widget widget;

    /**
     * A copy of the configured widget, null when the configuration has none.
     */
    public Widget toWidget() throws CloneNotSupportedException {
        // A clone, so callers can change the widget without touching the configuration.
        return widget == null ? null : (Widget) widget.clone();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            // Only a Widget child is read; other elements are ignored.
            widget = (Widget) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (widget != null) {
            // With no widget, no element is written, and it reads back as null.
            GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetConfig && ComparatorUtils.equals(widget, ((WidgetConfig) obj).widget);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetConfig config = (WidgetConfig) super.clone();
        // The clone gets its own copy of the widget, not the shared one.
        config.widget = toWidget();
        return config;
    }
}
