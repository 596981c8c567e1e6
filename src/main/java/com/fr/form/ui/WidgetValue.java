/*
 * Computes the value a widget starts with. createAttrResult first looks for a request parameter
 * with the widget's name and returns it when found; otherwise compute evaluates a formula or reads
 * a data binding, and returns any other value as it is. createWidgetValueResult applies this to a
 * DataControl, and createJSONConfig sends the computed value to the client. The value round-trips
 * through XML as a widgetValue element holding an O element.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The value a widget starts with: a plain value, a formula, or a {@link DataBinding}.
 */
public class WidgetValue implements XMLable, Serializable {
    public static final String XML_TAG = "widgetValue";

    /**
     * Either a FormulaProvider, a DataBinding, or a plain object returned unchanged.
     */
    private Object value;

    public WidgetValue() {
    }

    public WidgetValue(Object value) {
        this.value = value;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return BaseUtils.getDependence(value, calculator);
    }

    /**
     * The widget's value: the parameter of the widget's name in paras (any case) when there is
     * one, else this value computed (a formula evaluated, a binding read).
     */
    public Object createAttrResult(WidgetValueInfo info, Calculator calculator, JSONObject paras) {
        // Without parameters or a widget name there is nothing to look up, and the value is
        // computed.
        if (paras != null && info.getWidgetName() != null) {
            for (Iterator it = paras.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                // Keys are matched ignoring case, so with paras {"CITY":"Paris"} and the widget
                // name "city" the result is "Paris". A key for which opt gives null is passed over
                // and the search goes on.
                if (key.equalsIgnoreCase(info.getWidgetName()) && paras.opt(key) != null) {
                    return paras.opt(key);
                }
            }
        }
        return compute(info, calculator);
    }

    private Object compute(WidgetValueInfo info, Calculator calculator) {
        try {
            if (value instanceof FormulaProvider) {
                return calculator.evalValue((FormulaProvider) value);
            }
            if (value instanceof DataBinding) {
                // The binding is read with the multiple and removeRepeat flags of info.
                return ((DataBinding) value).getValue(calculator, info.isMultiple(), info.isRemoveRepeat());
            }
        } catch (Exception e) {
            // A failed evaluation or read is logged and gives null, so callers never see the
            // exception.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
        return value;
    }

    /**
     * Puts the computed value as "value".
     */
    public void createJSONConfig(JSONObject jo, Calculator calculator) throws JSONException {
        // The info has a null name and both flags false. The binding is read as a single value
        // without dropping repeats, and no parameter lookup is done because compute is called
        // directly.
        jo.put("value", compute(new WidgetValueInfo(null), calculator));
    }

    /**
     * Puts the value of the control into result under its widget name ("" for none).
     */
    public static void createWidgetValueResult(DataControl dc, Calculator calculator, JSONObject result, JSONObject paras) {
        // A control with no WidgetValue gets an empty one, which computes null and is put as "".
        WidgetValue widgetValue = dc.getWidgetValue() == null ? new WidgetValue() : dc.getWidgetValue();
        // The control must also be a Widget, or this cast fails.
        WidgetValueInfo info = new WidgetValueInfo(((Widget) dc).getWidgetName());
        Object value = widgetValue.createAttrResult(info, calculator, paras);
        try {
            // A failing put is logged, not thrown.
            result.put(info.getWidgetName(), value == null ? "" : value);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only the O child element holds the value; other children are ignored.
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
    }

    /**
     * The hash comes from the value alone, as equals compares only the value.
     */
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetValue widgetValue = (WidgetValue) super.clone();
        // A value that is XMLable is cloned with the copy, while any other value is shared between
        // the two WidgetValues.
        if (value instanceof XMLable) {
            widgetValue.value = ((XMLable) value).clone();
        }
        return widgetValue;
    }

    /**
     * What a value is computed for: the widget's name, and for a binding whether the widget takes
     * several values and drops repeated ones.
     */
    public static class WidgetValueInfo {
        private String widgetName;
        private boolean multiple;
        private boolean removeRepeat;

        public WidgetValueInfo(String widgetName) {
            // A name-only info reads a binding as a single value that keeps its repeats.
            this(widgetName, false, false);
        }

        public WidgetValueInfo(String widgetName, boolean multiple, boolean removeRepeat) {
            this.widgetName = widgetName;
            this.multiple = multiple;
            this.removeRepeat = removeRepeat;
        }

        public String getWidgetName() {
            return widgetName;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isRemoveRepeat() {
            return removeRepeat;
        }
    }
}
