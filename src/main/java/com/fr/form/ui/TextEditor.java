/*
 * Describes a text input widget with an optional validation pattern, a watermark and a WidgetValue
 * that supplies its content, and turns them into a JSON config for the browser and into XML.
 * readXML accepts several tag forms for the same settings: TextAttr or Attributes for allowBlank,
 * Reg or Regexp for the pattern, and widgetValue, text or databinding for the value. writeXML
 * writes only TextAttr, Reg, watermark and the WidgetValue's own form. widgetValue starts out null
 * and is created on demand by createValueResult and writeXML.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.reg.CustomReg;
import com.fr.form.ui.reg.RegExp;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 输入框的定义
 *
 * The definition of text editor widget
 *
 */
public class TextEditor extends RegexFieldEditor implements WaterMark, DataControl {
	
    /**
     * Null means no pattern, in which case createJSONConfig sends no regex key and writeXML writes
     * no Reg element.
     */
    private RegExp regex;
    private String waterMark;
    /**
     * Unlike the number editor this field starts null; dependence returns an empty array while it
     * is null.
     */
    private WidgetValue widgetValue;

    public String getXType() {
        return "text";
    }

    public boolean isTitleWidget() {
        return true;
    }
    public RegExp getRegex() {
        return regex;
    }

    public void setRegex(RegExp regex) {
        this.regex = regex;
    }


    public int[] getValueType() {
        // A new array is built on each call, so callers cannot change what later calls return.
        return new int[] {1, 2, 3};
    }

    public void setWidgetValue(WidgetValue caculation) {
        this.widgetValue = caculation;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public String getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public String[] dependence(CalculatorProvider cp) {
        WidgetValue caculation = getWidgetValue();
        return caculation == null ? new String[0] : caculation.dependence(cp);
    }

    @Override
    public String[] supportedEvents() {
        // Event names are returned as a fresh array each time.
        return new String[] {"afterinit", "beforeedit", "afteredit", "stopedit"};
    }

    /**
     * Each non-null field below replaces hash instead of combining with it, so only the last
     * non-null of regex, waterMark and widgetValue counts. Example: with regex and widgetValue
     * set, the result is widgetValue.hashCode() * 88 + super.hashCode(); with none set, it is 7 +
     * super.hashCode().
     */
    private int defaultHash = 7;
    private int hashFactor = 88;
    public int hashCode(){
        int hash = defaultHash;

        if (regex != null) {
            hash = regex.hashCode() * hashFactor;
        }
        if (waterMark != null) {
            hash = waterMark.hashCode() * hashFactor;
        }
        if (widgetValue != null) {
            hash = widgetValue.hashCode() * hashFactor;
        }
        // parent hash code
        hash += super.hashCode();

        return hash;
    }

    public void createValueResult(DataControl dc, Calculator cal, JSONObject result, JSONObject paras) {
        // When dc has no value, an empty WidgetValue is stored on this editor; dc must be a Widget
        // for the cast that reads its name.
        if (dc.getWidgetValue() == null) {
            setWidgetValue(new WidgetValue());
        }
        WidgetValue.WidgetValueInfo info = new WidgetValue.WidgetValueInfo(((Widget)dc).getWidgetName());
        Object value = dc.getWidgetValue().createAttrResult(info, cal, paras);
        try{
            // A null result is stored as an empty string under the widget's name, and a
            // JSONException is only logged, so the caller carries on with result missing that
            // entry.
            result.put(info.getWidgetName(), value == null ? "" : value);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    public JSONObject createJSONConfig(Repository cc, Calculator cal, NodeVisitor nv) throws JSONException {
        JSONObject jo = super.createJSONConfig(cc, cal, nv);
        // render is always true. Unlike writeXML, which skips a blank watermark, this method
        // passes any non-null watermark, even an empty one, to FieldEditor.setWaterMarkConfig
        // along with the calculator.
        jo.put("render", true);

        if (regex != null) {
            jo.put("regex", getRegex().toRegText());
        }

        if (waterMark != null) {
            FieldEditor.setWaterMarkConfig(waterMark, jo, cal);
        }

        return jo;
    }


    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // allowBlank is changed only when the attribute is present; Boolean.valueOf gives
            // false for any text other than "true" in any letter case.
            if (tmpName.equals("TextAttr") || "Attributes".equals(tmpName)) {
                String allowBlank;
                if ((allowBlank = reader.getAttrAsString("allowBlank", null)) != null) {
                    setAllowBlank(Boolean.valueOf(allowBlank));
                }
            } else if (tmpName.equals("Reg")) {
                // Reg is the form that writeXML writes; Regexp carries the raw pattern as element
                // text and is wrapped in a CustomReg.
                regex = WidgetXmlUtils.readXMLReg(reader);
            } else if (tmpName.equals("Regexp")) {
                this.setRegex(new CustomReg(reader.getElementValue()));
            } else if ("watermark".equals(tmpName)) {
                setWaterMark(reader.getElementValue());
            } else if ("widgetValue".equals(tmpName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }  else if ("text".equals(tmpName)) {
                // A text element gives a value built from the plain text, and a databinding
                // element gives one built from a binding parsed out of the text; each one replaces
                // any value read earlier.
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tmpName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("TextAttr");
        // TextAttr is always written; allowBlank appears only when it is false, and readXML leaves
        // the setting unchanged when the attribute is absent.
        if (!isAllowBlank()) {
            writer.attr("allowBlank", isAllowBlank());
        }
        writer.end();

        if (regex != null) {
            GeneralXMLTools.writeXMLable(writer, regex, "Reg");
        }

        if (StringUtils.isNotBlank(waterMark)) {
            writer.startTAG("watermark")
                    .textNode(waterMark)
                    .end();
        }

        // Writing changes the editor: a null widgetValue becomes an empty WidgetValue, so after
        // writeXML getWidgetValue is non-null and equals and hashCode can give different results
        // than before.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    public boolean equals(Object obj) {
        // waterMark is not compared here although hashCode uses it.
        return obj instanceof TextEditor
                && super.equals(obj)
                && ComparatorUtils.equals(regex, ((TextEditor) obj).regex)
                && ComparatorUtils.equals(widgetValue, ((TextEditor) obj).widgetValue);
    }
}
