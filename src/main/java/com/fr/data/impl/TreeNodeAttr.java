/*
 * Wraps a single Dictionary for one tree layer and stores it as a Dictionary child element. equals
 * compares the dictionaries, and clone copies the dictionary too, so copies never share it.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One layer of a tree built layer by layer: the dictionary giving the layer's nodes.
 */
public class TreeNodeAttr implements XMLable, Serializable {

    private Dictionary dictionary;

    public TreeNodeAttr() {
    }

    public TreeNodeAttr(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void readXML(XMLableReader reader) {
        // Only a Dictionary child is read; any other element leaves the field as it was.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no dictionary nothing is written, so reading it back leaves the field null.
        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof TreeNodeAttr && ComparatorUtils.equals(dictionary, ((TreeNodeAttr) obj).dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        // The dictionary is cloned as well, so editing the copy's dictionary leaves the original's
        // alone.
        TreeNodeAttr attr = (TreeNodeAttr) super.clone();
        if (dictionary != null) {
            attr.dictionary = (Dictionary) dictionary.clone();
        }
        return attr;
    }
}
