/*
 * Pairs a verification formula with its message and persists the pair as XML and JSON.
 * createVerifyResult copies the pair into a new VerifyResult, cloning the formula so later changes
 * to one do not reach the other. __mod_column_row applies cell shifts to the formula in place.
 */
package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 验证一个事件的时候,可能还会多
 * 个项目需要同时验证,某项不符合要求就抛异常,并且会指出哪项有问题
 */
public class VerifyItem implements XMLable {
    /**
     * Tag name for the XML element that holds a VerifyItem.
     */
    public static final String XML_TAG = "VerifyItem";

    private FormulaProvider formula;
    private String message;

    /**
     * 默认构造函数
     */
    public VerifyItem() {

    }

    /**
     * 构造指定Formula的TestItem
     *
     * @param formula 验证公式
     * @param msg     验证信息
     */
    public VerifyItem(FormulaProvider formula, String msg) {
        this.formula = formula;
        this.message = msg;
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 创建验证结果
     *
     * @return 生成验证结果
     */
    public VerifyResult createVerifyResult() {
        VerifyResult vr = new VerifyResult();
        try {
            // If cloning the formula fails, the result keeps a null formula but still gets the
            // message.
            vr.setFormula((FormulaProvider) formula.clone());
        } catch (CloneNotSupportedException ignore) {
        }
        vr.setMessage(message);
        return vr;
    }


    public Object __mod_column_row(MOD_COLUMN_ROW mod_column_row) {
        if (formula != null) {
            // The formula is changed in place and the argument is returned as given.
            formula.modColumnRow(mod_column_row);
        }
        return mod_column_row;
    }

    public JSONObject toJSONObjectContent() throws JSONException {
        JSONObject jo = JSONObject.create();
        // Only the formula's text content is written, not the formula object.
        jo.put("formula", getFormula().getContent());
        jo.put("message", getMessage());

        return jo;
    }

    /**
     * 读取XMLReader
     *
     * @param reader XMLableReader流
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are read. An O element fills the formula only when it holds a
        // FormulaProvider; any other object leaves formula as it was.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("O".equals(tagName)) {
                Object object = GeneralXMLTools.readObject(reader);
                if (object instanceof FormulaProvider) {
                    this.formula = (FormulaProvider) object;
                }
            } else if ("message".equals(tagName)) {
                this.message = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            GeneralXMLTools.writeObject(writer, formula);
        }

        // An empty or null message is not written, so reading that XML back leaves message null.
        if (StringUtils.isNotEmpty(this.message)) {
            writer.startTAG("message").textNode(this.message).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        VerifyItem verifyItem = (VerifyItem) super.clone();
        // The formula is cloned rather than shared, so shifting cells in the copy leaves the
        // original formula untouched.
        verifyItem.formula = (FormulaProvider) this.formula.clone();
        verifyItem.message = this.message;
        return verifyItem;
    }
}
