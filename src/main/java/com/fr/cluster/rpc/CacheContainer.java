package com.fr.cluster.rpc;

import com.fr.cluster.rpc.cache.Accelerator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local caches of remote skeletons on this node, by encoded class name.
 */
class CacheContainer {
    private static CacheContainer instance = new CacheContainer();

    private Map<String, Accelerator> caches = new ConcurrentHashMap<String, Accelerator>();

    public static CacheContainer getInstance() {
        return instance;
    }

    /**
     * A later register under the same encoded name replaces the earlier cache.
     */
    public void register(String className, Accelerator cache) {
        caches.put(className, cache);
    }

    /**
     * Drops what every cache holds.
     */
    public void invalid() {
        // The map is concurrent, so a register during this loop does not throw; a cache added
        // meanwhile may or may not be refreshed.
        for (Accelerator cache : caches.values()) {
            cache.refreshCache();
        }
    }
}
