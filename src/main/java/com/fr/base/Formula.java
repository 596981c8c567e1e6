package com.fr.base;

import antlr.ANTLRException;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula value, such as a parameter's default "=today()", with the result of its last
 * evaluation. Its XML is the content in an Attributes element.
 */
public class Formula implements FormulaProvider, XMLable {
    private String content;
    private Object result;

    public Formula() {
        this("");
    }

    public Formula(String content) {
        setContent(content);
    }

    /**
     * The content is kept with its leading "=", which is added when missing.
     */
    public void setContent(String content) {
        // Null becomes "=", "a+1" becomes "=a+1" and "=a+1" is kept as it is, so content is never
        // null and always starts with "=".
        this.content = content != null && content.startsWith("=") ? content : "=" + (content == null ? "" : content);
    }

    public String getContent() {
        return content;
    }

    public String getPureContent() {
        // Drops the leading "=" that setContent guarantees; "=" gives "".
        return content.substring(1);
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public String getXmlTag() {
        return XML_TAG;
    }

    public ColumnRow[] getRelatedColumnRows() {
        try {
            return CalculatorUtils.relatedColumnRowArray(Calculator.createCalculator().parse(content));
        } catch (ANTLRException e) {
            // Content that does not parse refers to no cells.
            return new ColumnRow[0];
        }
    }

    /**
     * The parameter names ($name) the formula uses.
     */
    public String[] dependence(CalculatorProvider calculator) {
        // The names come from the text without its leading "=".
        return BaseScriptUtils.getDependenceByFormula(getPureContent());
    }

    /**
     * The change names no moved cells, so the references stay as they are.
     */
    public void modColumnRow(MOD_COLUMN_ROW modColumnRow) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            String value = reader.getElementValue();
            // An empty element leaves the content as it was.
            if (value != null) {
                setContent(value);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").textNode(content).end();
    }

    public Object clone() {
        try {
            // Shallow copy: the original and the clone share one result object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        return content;
    }
}
