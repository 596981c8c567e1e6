package com.fr.cache;

import java.io.File;

/**
 * The cache service registered with the manager factory.
 */
public interface CacheProvider {

    /**
     * @return the folder where cached data is written to disk
     */
    File getCacheDirectory();
}
