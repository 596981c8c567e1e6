package com.fr.file;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.stable.file.RemoteXMLFileManagerProvider;

/**
 * The cache settings of cache.xml and the shared query results; on a cluster member a proxy of
 * the leader's manager.
 */
public interface CacheManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * Reads cache.xml of the env's resources.
     *
     * @return whether it was read
     */
    boolean readXMLFile();

    /**
     * @return the shared model of the query's result, loaded again when the cached one is gone or
     * unfinished
     */
    AbstractDBDataModel get(Connection database, String query, long cursor);

    /**
     * This runs when the env is signed out and is kept apart from shutdown.
     */
    void doWhenSignOutEnv();

    void shutdown();
}
