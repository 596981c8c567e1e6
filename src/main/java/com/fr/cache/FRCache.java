package com.fr.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * A memory cache. Entries expire after the configuration's time to live or time to idle, and the
 * least recently read entries are evicted while the entries together take more than its memory
 * size (the entry just put is kept). Listeners hear of every entry that leaves the cache.
 */
public class FRCache {

    private final CacheConfiguration config;
    private final MemoryStore store = new MemoryStore();
    private final CacheEventNotificationService notificationService = new CacheEventNotificationService();

    /**
     * The configuration is read live, so later changes to it apply to this cache.
     */
    public FRCache(CacheConfiguration config) {
        this.config = config;
    }

    public CacheEventNotificationService getCacheEventNotificationService() {
        return notificationService;
    }

    public MemoryStore getStore() {
        return store;
    }

    /**
     * @return the value, or null when there is none or it has expired
     */
    public synchronized Object getObject(Object key) {
        Unity element = store.get(key);
        if (element == null) {
            return null;
        }
        // Expiry is checked on read. An expired entry is removed, and listeners are told, before
        // null is returned.
        if (element.isExpired(config, System.currentTimeMillis())) {
            store.remove(key);
            notificationService.notifyElementExpired(this, element);
            return null;
        }
        // Reading renews the idle time and marks the entry as recently used, which protects it
        // from eviction.
        element.access();
        return element.getObjectValue();
    }

    public synchronized void put(Object key, Object value) {
        // An entry under an equal key is replaced. Listeners hear of the old entry only when it
        // held a different value object, so putting the same value again is silent.
        Unity old = store.put(new Unity(key, value));
        if (old != null && old.getObjectValue() != value) {
            notificationService.notifyElementRemoved(this, old);
        }
        // Expired entries go first, so they do not count against the memory size.
        removeExpired();
        evict(key);
    }

    /**
     * Lets the listeners release the entries, then empties the cache.
     */
    public synchronized void dispose() {
        // Listeners run before the store is emptied, so they can still find the entries.
        notificationService.dispose();
        store.removeAll();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Object[] keys = store.getKeyArray();
        for (int i = 0; i < keys.length; i++) {
            Unity element = store.get(keys[i]);
            if (element.isExpired(config, now)) {
                store.remove(keys[i]);
                notificationService.notifyElementExpired(this, element);
            }
        }
    }

    private void evict(Object keep) {
        if (config.getMaxMemSize() <= 0) {
            return;
        }
        // Every entry is measured again on each put because values may have grown.
        Object[] keys = store.getKeyArray();
        long total = 0;
        for (int i = 0; i < keys.length; i++) {
            total += store.get(keys[i]).measureSize();
        }
        // Eviction stops at one entry. That entry is the one just put, even if it alone exceeds
        // the limit.
        while (total > config.getMaxMemSize() && store.getSize() > 1) {
            Unity oldest = null;
            keys = store.getKeyArray();
            for (int i = 0; i < keys.length; i++) {
                Unity element = store.get(keys[i]);
                // The entry just put holds this very key object, so it is never chosen.
                if (element.getObjectKey() != keep && (oldest == null || element.getLastAccessTime() < oldest.getLastAccessTime())) {
                    oldest = element;
                }
            }
            store.remove(oldest.getObjectKey());
            // getSize is the size measured just above, so the total stays in step.
            total -= oldest.getSize();
            notificationService.notifyElementRemoved(this, oldest);
        }
    }

    /**
     * Holds the listeners of one cache.
     */
    public static class CacheEventNotificationService {
        private final List<CacheEventAdapter> listeners = new ArrayList<CacheEventAdapter>();

        public synchronized void registerListener(CacheEventAdapter listener) {
            listeners.add(listener);
        }

        synchronized void notifyElementRemoved(FRCache cache, Unity element) {
            // A listener that throws skips the later ones, and the exception leaves the cache call
            // after the store has already changed.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).notifyElementRemoved(cache, element);
            }
        }

        synchronized void notifyElementExpired(FRCache cache, Unity element) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).notifyElementExpired(cache, element);
            }
        }

        synchronized void dispose() {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).dispose();
            }
        }
    }
}
