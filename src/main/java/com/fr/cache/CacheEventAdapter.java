package com.fr.cache;

/**
 * Listener of an {@link FRCache}; every notification does nothing unless overridden.
 */
public class CacheEventAdapter {

    /**
     * An entry was removed, replaced or evicted to keep the cache within its memory size.
     */
    public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
    }

    /**
     * An entry outlived its time to live or time to idle and was dropped.
     */
    public void notifyElementExpired(FRCache cache, Unity element) {
    }

    /**
     * The cache is being disposed; its entries are still in the store.
     */
    public void dispose() {
    }
}
