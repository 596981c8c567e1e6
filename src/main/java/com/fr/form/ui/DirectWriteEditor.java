/*
 * Lets an editor refuse typed input. directEdit defaults to true, and only the false case is sent
 * to the client or written to XML, as a DirectEdit element holding the text "false".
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
 * An editor whose value can be typed in directly, not only picked.
 */
public abstract class DirectWriteEditor extends FieldEditor {
    protected static final String DIRECT_EDIT_TAG = "DirectEdit";

    /**
     * Left true when no DirectEdit element is read.
     */
    protected boolean directEdit = true;

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        if (!directEdit) {
            jo.put("directEdit", false);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && DIRECT_EDIT_TAG.equals(reader.getTagName())) {
            // The element is read through readDirectEditXML, so a subclass can override how its
            // content is read.
            readDirectEditXML(reader);
        }
    }

    /**
     * Reads the DirectEdit element, whose text is the flag.
     */
    protected void readDirectEditXML(XMLableReader reader) {
        // Boolean.valueOf gives true only for the text "true" in any case; any other text, or
        // null, gives false.
        directEdit = Boolean.valueOf(reader.getElementValue());
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!directEdit) {
            // Written only when false, which matches the default of true when the element is
            // absent on reading.
            writer.startTAG(DIRECT_EDIT_TAG).textNode(String.valueOf(false)).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DirectWriteEditor && super.equals(obj) && directEdit == ((DirectWriteEditor) obj).directEdit;
    }
}
