/*
 * Extends the drop-down into a multi-select widget whose chosen values come back either as an
 * array or as one delimited string. The delimiter, optional start and end symbols, the
 * array-or-string choice and tag display live in fields. They are sent to the browser in the
 * config and stored in an RAAttr XML element. Option filtering uses ComboCheckBoxDataFilter, and
 * the delimiter is passed along so that a filter holding several chosen values is split before
 * matching.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.ui.DataFilter;

/**
 * 下拉多选Combo.
 */

public class ComboCheckBox extends ComboBox {

    /**
     * Separates values when the result is a string and splits incoming filter text. It is a comma
     * by default and is written to XML only when it differs from a comma.
     */
    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";

    /**
     * Stored inverted from the public returnString property: setReturnString(true) sets this field
     * to false.
     */
    private boolean returnArray = true;
    /**
     * Selects the client type in getXType and defaults to true; XML records it only when it is
     * false.
     */
    private boolean supportTag = true;

    /**
     * 获取分隔符
     * @return String
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * 设置分隔符
     * @param delimiter 分隔符
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }


    /**
     * 获取起始符
     * @return 起始符
     */
    public String getStartSymbol() {
        return startSymbol;
    }

    /**
     * 设置起始符
     * @param startSymbol String
     */
    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    /**
     * 获取结束符
     * @return String
     */
    public String getEndSymbol() {
        return endSymbol;
    }

    /**
     * 设置结束符
     * @param endSymbol String
     */
    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    /**
     * 是否返回字符串
     * @return 是否返回字符串
     */
    public boolean isReturnString() {
        return !returnArray;
    }

    /**
     * 设置是否返回字符串
     * @param returnString 是否返回字符串
     */
    public void setReturnString(boolean returnString){
        this.returnArray = !returnString;
    }

    public String getXType() {
        if(supportTag) {
            return "tagcombocheckbox";
        } else {
            return "combocheckbox";
        }
    }

    public boolean isSupportTag() {
        return supportTag;
    }

    public void setSupportTag(boolean supportTag) {
        this.supportTag = supportTag;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject config = super.createJSONConfig(repository, calculator, nodeVisitor);

        // An empty delimiter or symbol is left out of the config, while returnArray and supportTag
        // are always sent.
        if(StringUtils.isNotEmpty(delimiter)) {
            config.put("delimiter", delimiter);
        }
        config.put("returnArray", returnArray);
        config.put("supportTag", supportTag);
        if(StringUtils.isNotEmpty(startSymbol)) {
            config.put("startSymbol", startSymbol);
        }
        if(StringUtils.isNotEmpty(endSymbol)) {
            config.put("endSymbol", endSymbol);
        }

        return config;
    }

    protected void filterAndPutData(Calculator calculator, JSONArray resultJA, int limit, int startIndex, String filter) throws Exception{
        // Unlike the parent, this forwards the delimiter, so filter text such as a,b is split into
        // separate values.
        createDataFilterIfNeed().filterAndPutData(calculator, resultJA, startIndex, limit, filter, isRemoveRepeat(), dictionary, null, delimiter);
    }

    @Override
    protected DataFilter createDataFilter() {
        return new ComboCheckBoxDataFilter();
    }
    
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if(tagName.equals("RAAttr")) {
                // Each attribute keeps the field's current value when it is absent, which restores
                // the defaults that writeXML leaves out.
                returnArray = reader.getAttrAsBoolean("isArray", returnArray);//默认是返回数组的
                delimiter = reader.getAttrAsString("delimiter", delimiter);
                startSymbol = reader.getAttrAsString("start", startSymbol);
                endSymbol = reader.getAttrAsString("end", endSymbol);
                supportTag = reader.getAttrAsBoolean("supportTag", supportTag);
            }
        }
    }

    /**
     * 写入控件属性
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // RAAttr is always written, but the delimiter, isArray and the symbols only in string
        // mode. In array mode they fall back to their defaults when read again.
        writer.startTAG("RAAttr");
        if(!returnArray) {
            if(!",".equals(delimiter)){
                writer.attr("delimiter", delimiter);
            }
            writer.attr("isArray", returnArray);
            
            if(StringUtils.isNotEmpty(startSymbol)) {
                writer.attr("start", startSymbol);
            }
            if(StringUtils.isNotEmpty(endSymbol)) {
                writer.attr("end", endSymbol);
            }
            
        }
        if(!supportTag) {
            writer.attr("supportTag", supportTag);
        }
        writer.end();
    }

    /**
     * Besides the parent's checks, equality covers supportTag, delimiter and returnArray.
     */
    public boolean equals(Object obj) {
        return obj instanceof ComboCheckBox
                && super.equals(obj)
                && supportTag == ((ComboCheckBox)obj).supportTag
                && ComparatorUtils.equals(delimiter, ((ComboCheckBox)obj).delimiter) 
                && returnArray == ((ComboCheckBox)obj).returnArray;
    }

    @Override
    public Object dealWithPresentableValue(String value) throws Exception {
        // A value wrapped in square brackets, such as ["a","b"], is decoded as a JSON array;
        // anything else, including null, is returned unchanged.
        if (value != null && value.startsWith("[") && value.endsWith("]")) {
            return (JSONArray) JSONUtils.jsonDecode(value);
        }
        return value;
    }
}
