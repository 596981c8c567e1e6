/*
 * Adds two picking flags to a directly writable editor. customData reaches the client config only
 * when true. Both flags are stored together in one RepeatAttr element. removeRepeat is not sent to
 * the client here; it is only exposed through isRemoveRepeat.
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
 * An editor that picks from a list: it may accept values not in the list (customData) and may
 * show repeated entries once (removeRepeat).
 */
public abstract class CustomWriteAbleRepeatEditor extends DirectWriteEditor {

    /**
     * Both flags default to false, which is also what they read back as when no RepeatAttr element
     * exists.
     */
    private boolean customData = false;
    private boolean removeRepeat = false;

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        if (customData) {
            jo.put("customData", true);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // One element carries both flags; a missing attribute reads as false.
        if (reader.isChildNode() && "RepeatAttr".equals(reader.getTagName())) {
            customData = reader.getAttrAsBoolean("customData", false);
            removeRepeat = reader.getAttrAsBoolean("removeRepeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With both flags false nothing is written, and reading then keeps the false defaults, so
        // the round trip gives the same state.
        if (customData || removeRepeat) {
            writer.startTAG("RepeatAttr").attr("customData", customData).attr("removeRepeat", removeRepeat).end();
        }
    }

    public boolean equals(Object obj) {
        // Two editors are equal only if both flags match as well as everything the superclass
        // compares.
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && customData == ((CustomWriteAbleRepeatEditor) obj).customData
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }
}
