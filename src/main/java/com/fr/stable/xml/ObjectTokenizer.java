package com.fr.stable.xml;

/**
 * Reads the object kinds a module knows from an "O" element (see GeneralXMLTools.readObject).
 */
public interface ObjectTokenizer {

    /**
     * Returns the object held by the reader's current element of the given type attribute, or
     * null when the type is none of this tokenizer's.
     */
    Object tokenizerObject(XMLableReader reader, String type);
}
