package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * A configuration kept as one XML file of the environment.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * @return the file name, relative to the environment's resources
     */
    String fileName();

    /**
     * Reads the configuration from the stream of its XML file.
     */
    void readFromInputStream(InputStream input) throws Exception;
}
