package com.fr.file;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.FunctionDef;

/**
 * The custom functions of functions.xml, by name and class; on a cluster member a proxy of the
 * leader's manager.
 */
public interface FunctionManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * Reads functions.xml of the env's resources.
     *
     * @return whether it was read
     */
    boolean readXMLFile();

    int getFunctionDefCount();

    /**
     * n runs from 0 to getFunctionDefCount() - 1.
     */
    FunctionDef getFunctionDef(int n);
}
