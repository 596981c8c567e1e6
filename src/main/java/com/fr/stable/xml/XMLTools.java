package com.fr.stable.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole XML files.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Reads the UTF-8 document in the stream into the object, from its root element down; throws
     * the parse error, having read nothing, for a document that cannot be parsed.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // The bytes are decoded as UTF-8 whatever encoding the document declares.
        XMLableReader.parse(new InputStreamReader(in, StandardCharsets.UTF_8)).readXMLObject(readable);
    }

    /**
     * Writes the object (which writes its own root element) as UTF-8 to the stream and closes it.
     */
    public static void writeOutputStreamXML(XMLWriter writer, OutputStream out) {
        XMLPrintWriter xmlWriter = XMLPrintWriter.create(out);
        writer.writeXML(xmlWriter);
        // Flush before close so buffered output reaches the stream; close also closes out.
        xmlWriter.flush();
        xmlWriter.close();
    }
}
