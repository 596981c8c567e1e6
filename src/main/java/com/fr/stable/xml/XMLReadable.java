package com.fr.stable.xml;

/**
 * Reads itself from XML: XMLableReader.readXMLObject calls readXML once for the element's
 * attributes (isAttr) and once per child element (isChildNode).
 */
public interface XMLReadable {

    /**
     * Check isAttr or isChildNode to tell which element the reader stands on.
     */
    void readXML(XMLableReader reader);
}
