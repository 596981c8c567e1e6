package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget that edits a value, and may answer the client's requests for its data.
 */
public abstract class FieldEditor extends Widget {

    /**
     * Defaults to true; only false is sent to the client or written.
     */
    private boolean allowBlank = true;

    public boolean isEditor() {
        return true;
    }

    public String[] supportedEvents() {
        return new String[]{AFTERINIT, BEFOREEDIT, AFTEREDIT, STOPEDIT};
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    /**
     * Names of the parameters the widget's data depends on.
     */
    public String[] dependence(CalculatorProvider calculator) {
        // No dependencies by default; ButtonGroup overrides this from its dictionary.
        return new String[0];
    }

    /**
     * The data the client asks for (op=widget&amp;cmd=getdata): none by default.
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);
        if (!allowBlank) {
            jo.put("allowBlank", false);
        }
        return jo;
    }

    /**
     * A value as text for JSON: "" for null.
     */
    public static String toJSONString(Object value) {
        return GeneralUtils.objectToString(value);
    }

    /**
     * Puts the watermark as "watermark", a formula (text starting with "=") evaluated first.
     */
    public static void setWaterMarkConfig(String waterMark, JSONObject jo, Calculator calculator) throws JSONException {
        Object value = waterMark;
        // Only text starting with "=" is evaluated, and without the "=": "=1+2" evaluates "1+2".
        if (StableUtils.canBeFormula(waterMark)) {
            try {
                value = calculator.evalValue(waterMark.substring(1));
            } catch (Exception e) {
                // A failing formula is logged, and the raw text, "=" included, stays as the
                // watermark.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // A null result or whitespace-only text puts no watermark at all.
        if (value != null && StringUtils.isNotBlank(value.toString())) {
            jo.put("watermark", value.toString());
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            // A missing attribute leaves allowBlank at its default true.
            allowBlank = reader.getAttrAsBoolean("allowBlank", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!allowBlank) {
            writer.startTAG("Attributes").attr("allowBlank", false).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FieldEditor && super.equals(obj) && allowBlank == ((FieldEditor) obj).allowBlank;
    }

    /**
     * The values of the widgets this one depends on, as the client sends them: a JSON object of
     * name to value, read by name in any case.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {
        private final ParameterMapNameSpace values;

        public DependenceNameSpace(String dependence) {
            // A null or blank dependence gives an empty namespace; malformed JSON is logged and
            // also gives an empty one.
            Map map = Collections.EMPTY_MAP;
            if (StringUtils.isNotBlank(dependence)) {
                try {
                    map = new JSONObject(dependence).toMap();
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            values = ParameterMapNameSpace.create(map);
        }

        public Object getVariable(Object var, CalculatorProvider calculator) {
            return values.getVariable(var, calculator);
        }
    }
}
