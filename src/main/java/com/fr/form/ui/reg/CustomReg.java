/*
 * A regular-expression rule whose text is stored, unchanged, in a reg attribute and returned as is
 * by toRegText.
 */
package com.fr.form.ui.reg;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A rule given as the user's own regular expression.
 */
public class CustomReg extends AbstractReg {

    private String regText;

    public CustomReg() {
    }

    public CustomReg(String regText) {
        this.regText = regText;
    }

    @Override
    public String toRegText() {
        // Null when the rule was read without a reg attribute or built with the no-argument
        // constructor.
        return regText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            regText = reader.getAttrAsString("reg", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only an attribute is written, so the caller must have opened the element this rule
        // belongs to.
        writer.attr("reg", regText);
    }

    public boolean equals(Object o) {
        return o instanceof CustomReg && ComparatorUtils.equals(regText, ((CustomReg) o).regText);
    }
}
