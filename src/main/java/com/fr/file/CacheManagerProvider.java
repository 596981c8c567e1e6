package com.fr.file;

import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.CalculatorProvider;

import java.io.File;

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
     * @return the cached procedure models for the procedure's evaluated IN parameters
     */
    Object[] getProcedureDataModel(Connection database, String query, Object storeProcedure, CalculatorProvider calculator);

    File getCacheDirectory();

    void doWhenSignOutEnv();

    void shutdown();
}
