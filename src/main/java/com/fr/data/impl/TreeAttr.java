/*
 * Holds four selection and loading flags for a tree widget and stores them as the attributes of
 * one TreeAttr element. Reading and writing use the same attribute names and defaults, so an
 * element with no attributes reads back as the default object: everything false except ajax.
 */
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a tree widget selects and loads: multiple selection, leaves only, full paths as values,
 * and loading each layer on demand (ajax).
 */
public class TreeAttr implements XMLable, Serializable {
    public static final String XML_TAG = "TreeAttr";

    private boolean multipleSelection;
    /**
     * Defaults to true, matching the default readXML uses when the attribute is missing.
     */
    private boolean ajax = true;
    private boolean selectLeafOnly;
    private boolean returnFullPath;

    public TreeAttr() {
    }

    public TreeAttr(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isReturnFullPath() {
        return returnFullPath;
    }

    public void setReturnFullPath(boolean returnFullPath) {
        this.returnFullPath = returnFullPath;
    }

    /**
     * Reads the attributes of the TreeAttr element the reader stands on.
     */
    public void readXML(XMLableReader reader) {
        // Every flag is set from the element, so values set before the read are replaced, not
        // merged.
        multipleSelection = reader.getAttrAsBoolean("multiple", false);
        ajax = reader.getAttrAsBoolean("ajax", true);
        selectLeafOnly = reader.getAttrAsBoolean("selectLeafOnly", false);
        returnFullPath = reader.getAttrAsBoolean("returnFullPath", false);
    }

    public void writeXML(XMLPrintWriter writer) {
        // All four attributes are always written, so reading the output back gives the same
        // object.
        writer.startTAG(XML_TAG).attr("multiple", multipleSelection).attr("ajax", ajax)
                .attr("selectLeafOnly", selectLeafOnly).attr("returnFullPath", returnFullPath).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TreeAttr
                && multipleSelection == ((TreeAttr) obj).multipleSelection
                && ajax == ((TreeAttr) obj).ajax
                && selectLeafOnly == ((TreeAttr) obj).selectLeafOnly
                && returnFullPath == ((TreeAttr) obj).returnFullPath;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive boolean.
        return super.clone();
    }
}
