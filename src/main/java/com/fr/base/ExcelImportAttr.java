/*
 * Holds three Excel import flags and moves them to and from the attributes of one XML element.
 * readXML acts only on the reader's attribute pass, and writeXML writes only attributes, so the
 * caller opens and closes the element.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Excel import settings, saved as attributes of the ExcelImportAttr tag of customconfig.xml.
 */
public class ExcelImportAttr implements XMLable {

    /**
     * These defaults match the ones readXML passes for missing attributes, so a new object and one
     * read from an element without attributes hold the same values.
     */
    private boolean importDouble = false;
    private boolean importMatchTitle = true;
    private boolean showValue = false;

    public boolean isImportDouble() {
        return importDouble;
    }

    public void setImportDouble(boolean importDouble) {
        this.importDouble = importDouble;
    }

    public boolean isImportMatchTitle() {
        return importMatchTitle;
    }

    public void setImportMatchTitle(boolean importMatchTitle) {
        this.importMatchTitle = importMatchTitle;
    }

    public boolean isShowValue() {
        return showValue;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void readXML(XMLableReader reader) {
        // Each missing attribute falls back to its default and replaces any value set earlier.
        if (reader.isAttr()) {
            importDouble = reader.getAttrAsBoolean("doubledir", false);
            importMatchTitle = reader.getAttrAsBoolean("match", true);
            showValue = reader.getAttrAsBoolean("show", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names pair with those read in readXML.
        writer.attr("doubledir", importDouble).attr("match", importMatchTitle).attr("show", showValue);
    }

    /**
     * A shallow copy is enough because every field is a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
