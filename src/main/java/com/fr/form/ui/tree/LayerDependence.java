/*
 * Ties a tree layer's rows to the value chosen at a higher layer. The link is held as a layer
 * index and a column index, both stored as attributes of an element that the caller opens.
 */
package com.fr.form.ui.tree;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Links a layer's rows to a layer above: the row's value in column thisColumnIndex must equal the
 * value chosen at layer layerIndex (from 1).
 */
public class LayerDependence implements XMLable {

    private int layerIndex;
    private int thisColumnIndex;

    /**
     * Leaves both indexes at 0; note that reading without attributes gives a layerIndex of 1
     * instead.
     */
    public LayerDependence() {
    }

    public LayerDependence(int layerIndex, int thisColumnIndex) {
        this.layerIndex = layerIndex;
        this.thisColumnIndex = thisColumnIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public int getThisColumnIndex() {
        return thisColumnIndex;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing layerIndex reads as 1 and a missing columnIndex as 0.
            layerIndex = reader.getAttrAsInt("layerIndex", 1);
            thisColumnIndex = reader.getAttrAsInt("columnIndex", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes only, so the enclosing element is written by the caller.
        writer.attr("layerIndex", layerIndex).attr("columnIndex", thisColumnIndex);
    }

    public boolean equals(Object obj) {
        return obj instanceof LayerDependence && layerIndex == ((LayerDependence) obj).layerIndex
                && thisColumnIndex == ((LayerDependence) obj).thisColumnIndex;
    }

    public Object clone() throws CloneNotSupportedException {
        // The state is two ints, so the copy made by super.clone holds all of it.
        return super.clone();
    }
}
