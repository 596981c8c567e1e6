/*
 * Adds four pixel margins to a widget and carries them through client JSON and XML only when at
 * least one of them is non-zero. Each override calls the superclass first, so the widget's own
 * config and elements come before the margin.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget with an inner margin, in pixels, between its border and its content.
 */
public abstract class AbstractMarginWidget extends Widget {

    private int top;
    private int left;
    private int bottom;
    private int right;

    /**
     * An all-zero margin counts as none: nothing is sent or written, and reading a file without a
     * Margin element leaves all four at zero.
     */
    private boolean hasMargin() {
        return top != 0 || left != 0 || bottom != 0 || right != 0;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        if (hasMargin()) {
            jo.put("margin", new JSONObject().put("top", top).put("left", left).put("bottom", bottom).put("right", right));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Missing sides of a Margin element read as 0. For example, a Margin element with only
        // top="4" gives top 4, left 0, bottom 0, right 0.
        if (reader.isChildNode() && "Margin".equals(reader.getTagName())) {
            top = reader.getAttrAsInt("top", 0);
            left = reader.getAttrAsInt("left", 0);
            bottom = reader.getAttrAsInt("bottom", 0);
            right = reader.getAttrAsInt("right", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (hasMargin()) {
            writer.startTAG("Margin").attr("top", top).attr("left", left).attr("bottom", bottom).attr("right", right).end();
        }
    }

    public boolean equals(Object obj) {
        // Margins are compared only after the instance check and super.equals, so a margin widget
        // never equals a plain widget.
        return obj instanceof AbstractMarginWidget && super.equals(obj) && top == ((AbstractMarginWidget) obj).top
                && left == ((AbstractMarginWidget) obj).left && bottom == ((AbstractMarginWidget) obj).bottom
                && right == ((AbstractMarginWidget) obj).right;
    }
}
