/*
 * Stands in for a widget by the name of a configuration. The name is stored in a WidgetConfigName
 * element, which writeXML always writes. Two NameWidgets are equal when their names and the
 * superclass state match.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Stands for a widget configured by name in widgets.xml (see {@link WidgetManager}).
 */
public class NameWidget extends Widget {

    private String name;

    /**
     * Leaves name null until readXML sets it.
     */
    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getXType() {
        return "namewidget";
    }

    public boolean isEditor() {
        return true;
    }

    public String[] supportedEvents() {
        // An empty array: no events are offered for this widget.
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            // A missing name attribute gives null.
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("WidgetConfigName").attr("name", name).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }
}
