/*
 * Gives a button group its buttons from a dictionary and saves its layout. createJSONData turns
 * each dictionary entry into a {value, text} object for the client. createJSONConfig sends
 * columnsInRow only when it is positive. readXML and writeXML round-trip the dictionary, the
 * column count and the widget value. Each config, XML and equals method first calls the superclass
 * and then adds this class's part, so the parent's keys and elements come before this class's own.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * A group of buttons, one per dictionary entry, laid out columnsInRow to a row (0: all in one).
 */
public abstract class ButtonGroup extends DictContainedCustomWriteAbleEditor implements DataControl {

    /**
     * A count of 0 or less is neither sent to the client nor written to XML, and a missing
     * attribute reads back as 0, so a count of -1 comes back as 0 after a save and load.
     */
    private int columnsInRow = 0;
    private WidgetValue widgetValue;

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public String[] supportedEvents() {
        return new String[]{AFTERINIT, CHANGE};
    }

    public String[] dependence(CalculatorProvider calculator) {
        // With no dictionary there is nothing to depend on, and the result is an empty array
        // rather than null.
        return dictionary == null ? new String[0] : dictionary.dependence(calculator);
    }

    /**
     * The buttons, as {value, text}.
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        // The buttons are appended after whatever the superclass array already holds.
        JSONArray ja = super.createJSONData(sessionIDInfor, calculator, req);
        if (dictionary != null) {
            // The entries come from the inherited getEntrysIterator, which also receives the
            // session and request. An entry with model 1 and view "Yes" becomes
            // {"value":1,"text":"Yes"}.
            for (Iterator it = getEntrysIterator(calculator, sessionIDInfor, req, dictionary); it.hasNext(); ) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                ja.put(new JSONObject().put("value", mv.getModel()).put("text", mv.getView()));
            }
        }
        return ja;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child elements with these three tags are handled here; any other tag is ignored,
        // past what the superclass read.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Dictionary".equals(tagName)) {
                dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("ColumnsInRow".equals(tagName)) {
                columnsInRow = reader.getAttrAsInt("columns", 0);
            } else if (WidgetValue.XML_TAG.equals(tagName)) {
                // A new WidgetValue is made for each element, so a repeated widgetValue element
                // replaces the earlier one.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
        if (columnsInRow > 0) {
            writer.startTAG("ColumnsInRow").attr("columns", columnsInRow).end();
        }
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // The instanceof test comes first, so the casts only run on a ButtonGroup. The dictionary
        // and widget value are compared with ComparatorUtils.
        return obj instanceof ButtonGroup && super.equals(obj) && columnsInRow == ((ButtonGroup) obj).columnsInRow
                && ComparatorUtils.equals(dictionary, ((ButtonGroup) obj).dictionary)
                && ComparatorUtils.equals(widgetValue, ((ButtonGroup) obj).widgetValue);
    }
}
