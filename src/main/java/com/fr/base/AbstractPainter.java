/*
 * Default Painter base: XML reading and writing do nothing, the JSON form is an empty object, and
 * the styled JSON call defers to the unstyled one, so subclasses override only what they need.
 */
package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPainter implements Painter{
    private static final long serialVersionUID = 4170804766837487159L;

    public AbstractPainter() {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public void readXML(XMLableReader reader) {
    }

    public JSONObject toJSONObject(NodeVisitor nv, Repository repo, int dpi, int measureType) throws JSONException {
        return JSONObject.create();
    }

    public JSONObject toJSONObject(NodeVisitor nv, Repository repo, int dpi, int measureType, Style style) throws JSONException {
        // The style is dropped here, so a subclass that overrides the four-argument form changes
        // both calls.
        return toJSONObject(nv, repo, dpi, measureType);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
