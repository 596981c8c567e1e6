package com.fr.stable.file;

/**
 * An XML configuration that can write itself back, also from a cluster member.
 */
public interface RemoteXMLFileManagerProvider extends XMLFileManagerProvider {

    /**
     * @return whether the write succeeded
     */
    boolean writeResource() throws Exception;
}
