package com.fr.stable.xml;

/**
 * Writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes whole elements: every startTAG it makes needs a matching end.
     */
    void writeXML(XMLPrintWriter writer);
}
