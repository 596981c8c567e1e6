package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * A configuration kept as one XML file of the environment.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * @return the file name, relative to the environment's resources
     */
    String fileName();
}
