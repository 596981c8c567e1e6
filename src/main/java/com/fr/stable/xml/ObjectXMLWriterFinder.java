package com.fr.stable.xml;

/**
 * Writes the object kinds a module knows into an open "O" element (see GeneralXMLTools.writeObject).
 */
public interface ObjectXMLWriterFinder {

    /**
     * Writes the type attribute and content of obj and returns true, or writes nothing and
     * returns false when obj is none of this finder's kinds.
     */
    boolean writeObject(XMLPrintWriter writer, Object obj);
}
