package com.fr.stable.collections.map;

import java.util.Arrays;

/**
 * A map from object keys (not null) to int values without boxing the values, kept in open-addressed
 * arrays. Thread-safe: callers may read and put without their own lock.
 */
public class ObjectIntMap<K> {

    private Object[] keys = new Object[16];
    private int[] values = new int[16];
    private int size;

    /**
     * The value of the key, defaultValue when it has none.
     */
    public synchronized int get(K key, int defaultValue) {
        int i = indexOf(key);
        return keys[i] == null ? defaultValue : values[i];
    }

    public synchronized void put(K key, int value) {
        int i = indexOf(key);
        values[i] = value;
        if (keys[i] == null) {
            keys[i] = key;
            // Same threshold as LongMap: going over three quarters full doubles the arrays, e.g.
            // the 13th key in 16 slots.
            if (++size * 4 > keys.length * 3) {
                grow();
            }
        }
    }

    public synchronized void clear() {
        // Values stay in place but are ignored, because a null key marks a slot free. The capacity
        // is kept.
        Arrays.fill(keys, null);
        size = 0;
    }

    private int indexOf(Object key) {
        int mask = keys.length - 1;
        // A null key throws here on hashCode, and null marks a free slot, so null keys can never
        // be stored.
        int h = key.hashCode() * 0x9E3779B9;
        int i = (h ^ (h >>> 16)) & mask;
        while (keys[i] != null && !keys[i].equals(key)) {
            i = (i + 1) & mask;
        }
        return i;
    }

    private void grow() {
        Object[] oldKeys = keys;
        int[] oldValues = values;
        keys = new Object[oldKeys.length * 2];
        values = new int[oldKeys.length * 2];
        for (int j = 0; j < oldKeys.length; j++) {
            if (oldKeys[j] != null) {
                int i = indexOf(oldKeys[j]);
                keys[i] = oldKeys[j];
                values[i] = oldValues[j];
            }
        }
    }
}
