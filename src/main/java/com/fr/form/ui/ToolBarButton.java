/*
 * Serves as the base for toolbar buttons that are driven by browser-side JavaScript: it supplies
 * the click handler from the subclass plus listeners that keep the button disabled while the
 * report content panel loads. The button disables itself on init, is disabled again when the panel
 * starts loading and is enabled when loading ends; subclasses can override initAction and
 * onContentPanelAfterLoad to change this. An optional Condition is read from and written to XML
 * alongside the superclass's data.
 */
package com.fr.form.ui;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.event.Listener;
import com.fr.general.data.Condition;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class ToolBarButton extends com.fr.form.ui.Button {

    protected Condition condition;

    public ToolBarButton(String name) {
        super(name);
        // Enabled is set after the superclass constructor, so the server-side flag is true even
        // though the initAction script disables the button in the browser.
        setEnabled(true);
    }

    public ToolBarButton(String name, String caption) {
        super(name, caption);
        setEnabled(true);
    }

    public String widgetName() {
        // Uses the runtime subclass's simple name, so each subclass sends its own name under
        // widgetName in the JSON config.
        return this.getClass().getSimpleName();
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition)   {
        this.condition = condition;
    }

    public Listener[] createListeners(Repository ctx) {

        // The first two listeners attach to the button itself; the last two attach to the content
        // panel expression from WebContentUtils, pairing the start-load event with the disable
        // script and the after-load event with the script from onContentPanelAfterLoad.
        return (new Listener[]{
                new Listener("afterinit", initAction(ctx)),
                new Listener("click", clickAction(ctx)),
                new Listener(WebContentUtils.getContentPanel(ctx), WebContentUtils.EVENT_STARTLOAD, new JavaScriptImpl(getDisableAction())),
                new Listener(
                        WebContentUtils.getContentPanel(ctx),
                        WebContentUtils.EVENT_AFTERLOAD,
                        new JavaScriptImpl(onContentPanelAfterLoad(ctx))
                )
        });
    }

    protected abstract JavaScriptImpl clickAction(Repository ctx);

    protected JavaScriptImpl initAction(Repository ctx) {
        return new JavaScriptImpl("this.disable();");
    }

    protected String onContentPanelAfterLoad(Repository ctx) {

        return getEnableAction();
    }

    public JSONObject createJSONConfig(Repository cc, Calculator cal, NodeVisitor nv) throws JSONException {
        JSONObject jo = super.createJSONConfig(cc, cal, nv);

        jo.put("widgetName", widgetName());

        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Condition".equals(tmpName)) {

                // A later Condition element replaces any earlier one.
                this.condition = DataCoreXmlUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (this.condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public boolean equals(Object obj) {
        // The condition is not part of the comparison; instanceof already returns false for null.
        if (obj == null || !(obj instanceof ToolBarButton)) {
            return false;
        }
        return super.equals(obj);
    }

}
