package com.fr.cluster.rpc.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded local cache: once it holds cacheCapacity entries, the eldest one goes, by insertion
 * order (FIFO) or by last use (LRU).
 */
public abstract class Accelerator<K, V> {

    public static final int LRU = 1;

    private final Map<K, V> store;

    protected Accelerator(int cacheMode, Long cacheCapacity) {
        // A null capacity means no bound in practice.
        final long capacity = cacheCapacity == null ? Long.MAX_VALUE : cacheCapacity.longValue();
        // The third argument selects access order: in LRU mode a get moves the entry to the end,
        // so eviction takes the least recently used; any other mode evicts by insertion.
        store = new LinkedHashMap<K, V>(16, 0.75f, cacheMode == LRU) {
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each put: with capacity 2 the third entry evicts the eldest; with
                // capacity 0 the entry just added is dropped at once.
                return size() > capacity;
            }
        };
    }

    /**
     * Whether another held entry stands for the identifier too, when none is held under it.
     */
    protected abstract boolean isEquals(K identifier, V contrast);

    protected synchronized boolean canRead(K identifier) {
        return find(identifier) != null;
    }

    protected synchronized V read(K identifier) {
        return find(identifier);
    }

    /**
     * Null values are not held.
     */
    protected synchronized void cache(K identifier, V value) {
        if (value != null) {
            store.put(identifier, value);
        }
    }

    /**
     * Drops every entry; they are fetched again on demand.
     */
    public synchronized void refreshCache() {
        store.clear();
    }

    private V find(K identifier) {
        V value = store.get(identifier);
        if (value != null) {
            return value;
        }
        // On a key miss every value is scanned, and the first match in map order wins.
        for (Iterator<V> it = store.values().iterator(); it.hasNext(); ) {
            V contrast = it.next();
            if (isEquals(identifier, contrast)) {
                return contrast;
            }
        }
        return null;
    }
}
