/*
 * Holds one event binding: an event name, an optional target expression and a JavaScript action.
 * It converts the binding to client JSON and to and from a Listener XML element. readXML takes
 * event and target from the attribute pass and the action from a JavaScript child element, and
 * writeXML emits the same shape. equals compares all three parts, while clone copies the action so
 * that a cloned listener can be changed on its own.
 */
package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScript;
import com.fr.js.ReportletHyperlink;
import com.fr.js.WebHyperlink;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * An event listener: the script run when the event happens, on the widget itself or, with a
 * target, on the client object the target expression names.
 */
public class Listener implements XMLable, Serializable {
    public static final String XML_TAG = "Listener";

    private String target;
    private String eventName;
    private JavaScript action;

    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        // The two-argument form leaves target null, meaning the script runs on the widget itself.
        this(null, eventName, action);
    }

    public Listener(String target, String eventName, JavaScript action) {
        this.target = target;
        this.eventName = eventName;
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * {eventName, action: the script's function body, target when there is one}.
     */
    public JSONObject createJSON(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject().put("eventName", eventName).put("target", target);
        // Without an action, the JSON has no action key at all.
        if (action != null) {
            jo.put("action", action.createJS(repo));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", null);
            target = reader.getAttrAsString("target", null);
        } else if (reader.isChildNode() && JavaScript.XML_TAG.equals(reader.getTagName())) {
            // The concrete JavaScript subclass is created by the generic reader, so any kind that
            // writeXML emits comes back as its own type.
            action = (JavaScript) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names event and target are the ones readXML reads back.
        writer.startTAG(XML_TAG).attr("event", eventName).attr("target", target);
        if (action instanceof WebHyperlink || action instanceof ReportletHyperlink) {
            // these two write their whole JavaScript element, class included
            action.writeXML(writer);
        } else if (action != null) {
            // Other actions are wrapped in a JavaScript element by the generic writer, the shape
            // that readXML's readXMLable reads.
            GeneralXMLTools.writeXMLable(writer, action, JavaScript.XML_TAG);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Listener && ComparatorUtils.equals(target, ((Listener) obj).target)
                && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    public int hashCode() {
        // The hash uses only eventName. equals also requires equal event names, so equal listeners
        // always hash alike.
        return eventName == null ? 0 : eventName.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        Listener listener = (Listener) super.clone();
        if (action != null) {
            // The action is copied because super.clone alone would leave both listeners sharing
            // one JavaScript object.
            listener.action = (JavaScript) action.clone();
        }
        return listener;
    }
}
