/*
 * Describes a numeric input widget: integer and decimal length limits, flags for decimals and
 * negatives, and a lower and upper bound, which it sends to the browser as a JSON config and saves
 * to XML. Both createJSONConfig and writeXML leave out values that equal their defaults, and
 * readXML falls back to the same defaults when an attribute is absent, so a save and a later load
 * give the same settings. setMinValue and setMaxValue each check the new value against the current
 * other bound, so the order of the two calls matters when the range moves. The widget's computed
 * value and its dependencies come from the held WidgetValue.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NumberEditor extends RegexFieldEditor implements WaterMark, DataControl {
    /**
     * The two length defaults have three uses: they initialise the fields, they are the fallbacks
     * in readXML, and writeXML compares against them to decide whether to write an attribute, so a
     * change here affects all three at once.
     */
    private static final int DEFAULT_MAX_INT = 32;
    private static final int DEFAULT_MAX_DEC = 16;
    
    private int maxIntegerLength = DEFAULT_MAX_INT;
    private int maxDecimalLength = DEFAULT_MAX_DEC;
    private boolean allowDecimals = true;
    private boolean allowNegative = true;
    /**
     * -Double.MAX_VALUE is the most negative finite double and stands for "no lower bound";
     * Double.MAX_VALUE plays the same role for maxValue, and both are compared exactly in
     * createJSONConfig and writeXML.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;

    /**
     * Starts non-null so createValueResult has a value to work on, but setWidgetValue accepts
     * null, which is why dependence and writeXML check for it.
     */
    private WidgetValue widgetValue = new WidgetValue();
    private String waterMark;

    @Override
    public String getXType() {
        return "number";
    }

    public int[] getValueType() {
        // A new array is built on each call, so a caller may change the result without affecting
        // later calls.
        return new int[] {0, 2, 3};
    }

    public void setWidgetValue(WidgetValue caculation) {
        this.widgetValue = caculation;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void createValueResult(DataControl dc, Calculator cal, JSONObject result, JSONObject paras) {
        // The static helper receives this editor, not dc, so the dc argument plays no part in the
        // result.
        WidgetValue.createWidgetValueResult(this, cal, result, paras);
    }

    public int getMaxIntegerLength() {
        return maxIntegerLength;
    }

    public void setMaxIntegerLength(int maxIntegerLength) {
        this.maxIntegerLength = maxIntegerLength;
    }

    public int getMaxDecimalLength() {
        return maxDecimalLength;
    }

    public void setMaxDecimalLength(int maxDecimalLength) {
        this.maxDecimalLength = maxDecimalLength;
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        //最小值比最大值大,不进行赋值
        if (minValue > this.maxValue) {
            return;
        }
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        //最大值比最小值小,不进行赋值
        if (maxValue < this.minValue) {
            return;
        }
        this.maxValue = maxValue;
    }

    public String[] dependence(CalculatorProvider cp) {
        WidgetValue caculation = getWidgetValue();

        // A null widgetValue yields an empty array rather than null, so callers can iterate the
        // result without checking it.
        return caculation == null ? new String[0] : caculation.dependence(cp);
    }




    public JSONObject createJSONConfig(Repository cc, Calculator cal, NodeVisitor nv) throws JSONException {
        // The two length limits are always sent, while the flags are sent only when false and the
        // bounds only when they differ from the sentinels; a default editor therefore adds just
        // maxIntLength 32 and maxDecLength 16.
        JSONObject jo = super.createJSONConfig(cc, cal, nv);

        jo.put("maxIntLength", getMaxIntegerLength())
                .put("maxDecLength", getMaxDecimalLength());

        if (!isAllowDecimals()) {
            jo.put("allowDecimals", isAllowDecimals());
        }

        if (!isAllowNegative()) {
            jo.put("allowNegative", isAllowNegative());
        }

        if (getMinValue() != -Double.MAX_VALUE) {
            jo.put("minValue", getMinValue());
        }

        if (getMaxValue() != Double.MAX_VALUE) {
            jo.put("maxValue", getMaxValue());
        }

        // A watermark that is null, empty or only whitespace is not sent.
        if (StringUtils.isNotBlank(waterMark)) {
            jo.put("watermark", waterMark);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its own tags first; this method is then called once per child
        // element and handles only the three tags below.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("NumberAttr")) {
                // A missing attribute falls back to its default, so a NumberAttr element written
                // with no attributes restores a default editor.
                setMaxIntegerLength(reader.getAttrAsInt("maxIntegerLength", DEFAULT_MAX_INT));
                setMaxDecimalLength(reader.getAttrAsInt("maxDecimalLength", DEFAULT_MAX_DEC));
                setAllowDecimals(reader.getAttrAsBoolean("allowDecimals", true));
                setAllowNegative(reader.getAttrAsBoolean("allowNegative", true));

                String  min;
                String max;

                // Double.parseDouble throws NumberFormatException on text that is not a number.
                // The min is applied before the max: on a fresh editor the max is still
                // Double.MAX_VALUE, so any saved finite min is accepted, and the saved max is then
                // checked against it.
                if ((min = reader.getAttrAsString("minValue", null)) != null) {
                    setMinValue(Double.parseDouble(min));
                }
                if ((max = reader.getAttrAsString("maxValue", null)) != null) {
                    setMaxValue(Double.parseDouble(max));
                }
            } else if("watermark".equals(tagName)) {
                setWaterMark(reader.getElementValue());
            } else if ("widgetValue".equals(tagName)) {
                // A new WidgetValue replaces the old one before reading, so nothing from the
                // previous value carries over.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // NumberAttr is always written, even as an empty element when every setting is at its
        // default.
        writer.startTAG("NumberAttr");
        if (getMaxIntegerLength() != DEFAULT_MAX_INT) {
            writer.attr("maxIntegerLength", getMaxIntegerLength());
        }

        if (getMaxDecimalLength() != DEFAULT_MAX_DEC) {
            writer.attr("maxDecimalLength", getMaxDecimalLength());
        }

        if (!isAllowDecimals()) {
            writer.attr("allowDecimals", isAllowDecimals());
        }
        if (!isAllowNegative()) {
            writer.attr("allowNegative", isAllowNegative());
        }
        if (getMinValue() != -Double.MAX_VALUE) {
            writer.attr("minValue", getMinValue());
        }
        if (getMaxValue() != Double.MAX_VALUE) {
            writer.attr("maxValue", getMaxValue());
        }
        writer.end();
        if (StringUtils.isNotBlank(waterMark)) {
            writer.startTAG("watermark")
                    .textNode(waterMark)
                    .end();
        }
        // A null widgetValue writes nothing, and a later readXML keeps the non-null WidgetValue
        // created when the field is initialised.
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // widgetValue does not take part in the comparison, so two editors that differ only in
        // their value source compare equal; the bounds are compared with ==.
        return obj instanceof NumberEditor
                && super.equals(obj)
                && maxIntegerLength == ((NumberEditor) obj).maxIntegerLength
                && maxDecimalLength == ((NumberEditor) obj).maxDecimalLength
                && allowDecimals == ((NumberEditor) obj).allowDecimals
                && allowNegative == ((NumberEditor) obj).allowNegative
                && minValue == ((NumberEditor) obj).minValue
                && maxValue == ((NumberEditor) obj).maxValue
                && ComparatorUtils.equals(waterMark, ((NumberEditor) obj).waterMark);
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }
}
