/*
 * Wraps a byte stream in a reader of the named charset and builds an XMLableReader from it.
 */
package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Makes XMLableReaders from byte streams.
 */
public class XMLReadHelper {

    private XMLReadHelper() {
    }

    public static XMLableReader createXMLableReader(InputStream in, String encoding) throws Exception {
        return XMLableReader.createXMLableReader(new InputStreamReader(in, encoding));
    }
}
