package com.fr.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The entries of an {@link FRCache}, kept in memory by key.
 */
public class MemoryStore {

    /**
     * Keys are compared with equals and hashCode. Every method locks on this store.
     */
    private final Map<Object, Unity> map = new HashMap<Object, Unity>();

    /**
     * Looks an entry up without counting it as read.
     */
    public synchronized Unity get(Object key) {
        return map.get(key);
    }

    /**
     * @return the entry the new one replaced, or null
     */
    public synchronized Unity put(Unity element) {
        return map.put(element.getObjectKey(), element);
    }

    public synchronized Unity remove(Object key) {
        return map.remove(key);
    }

    public synchronized Object[] getKeyArray() {
        // This is a snapshot, so callers may remove entries while walking it.
        return map.keySet().toArray();
    }

    public synchronized int getSize() {
        return map.size();
    }

    public synchronized void removeAll() {
        map.clear();
    }
}
