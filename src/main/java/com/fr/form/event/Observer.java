package com.fr.form.event;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Something that events can be listened on: it keeps its listeners and writes them as JSON and
 * XML.
 */
public abstract class Observer implements XMLable, Serializable {

    /**
     * Insertion order is kept, and it is the order written to both XML and JSON.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * The event names listeners can be bound to.
     */
    public abstract String[] supportedEvents();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners sent to the client; by default those added.
     */
    public Listener[] createListeners(Repository repo) {
        // A new array each call, so callers cannot change the list through it.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Listener listener : createListeners(repo)) {
            ja.put(listener.createJSON(repo));
        }
        return ja;
    }

    /**
     * Event names of older files this observer no longer supports, mapped to those it listens
     * on instead; a listener read from XML with such a name gets the new one.
     */
    protected Map getConvertMap() {
        // Empty by default, so event names stay as read.
        return Collections.EMPTY_MAP;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass starts each read, so earlier listeners are dropped instead of
            // being added twice on a reread.
            listeners.clear();
        } else if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            // The rename is looked up after the listener has read its own event attribute.
            Object converted = getConvertMap().get(listener.getEventName());
            if (converted != null) {
                listener.setEventName((String) converted);
            }
            listeners.add(listener);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // There is no wrapping tag: each listener writes its own Listener element into the
        // caller's element.
        for (Listener listener : listeners) {
            listener.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // List equality is used, so the same listeners in another order are not equal.
        return obj instanceof Observer && listeners.equals(((Observer) obj).listeners);
    }

    public int hashCode() {
        return listeners.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        Observer observer = (Observer) super.clone();
        // A new list of cloned listeners is made, because super.clone alone would share one list
        // between both copies.
        observer.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            observer.listeners.add((Listener) listener.clone());
        }
        return observer;
    }
}
