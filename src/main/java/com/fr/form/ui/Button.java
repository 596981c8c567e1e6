/*
 * A widget that does no editing and handles only clicks. Its text goes to the client as the text
 * key of its config and to XML as a Text child element. readXML and writeXML handle Widget's part
 * first and then Text.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button showing a text, listened on for clicks.
 */
public class Button extends Widget {

    private String text;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String widgetName, String text) {
        // widgetName is a field inherited from Widget and is set directly here.
        this.widgetName = widgetName;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getXType() {
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        // Listeners can be bound only to the click event.
        return new String[]{EVENT_CLICK};
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        return super.createJSONConfig(repository, calculator, nodeVisitor).put("text", text);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            // The element value replaces any text set by a constructor.
            text = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null text writes no Text element, so reading the file back leaves text null.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Button && super.equals(obj) && ComparatorUtils.equals(text, ((Button) obj).text);
    }
}
