package com.fr.stable.collections.map;

/**
 * A map from long keys to values, kept in open-addressed arrays (no boxing of keys). Thread-safe:
 * callers may read and put without their own lock.
 */
public class LongMap<V> {

    private long[] keys = new long[16];
    private Object[] values = new Object[16];
    /**
     * The used array marks taken slots, since any long, 0 included, is a valid key.
     */
    private boolean[] used = new boolean[16];
    private int size;

    public synchronized V get(long key) {
        int i = indexOf(key);
        return used[i] ? (V) values[i] : null;
    }

    public synchronized V put(long key, V value) {
        int i = indexOf(key);
        V old = (V) values[i];
        values[i] = value;
        if (!used[i]) {
            keys[i] = key;
            used[i] = true;
            // Grows once more than three quarters full: with 16 slots, the 13th key (52 > 48)
            // doubles the arrays to 32.
            if (++size * 4 > keys.length * 3) {
                grow();
            }
        }
        return old;
    }

    /**
     * The slot of the key, or the free slot where it would go.
     */
    private int indexOf(long key) {
        // Lengths stay powers of two, so the mask wraps the linear probe around the array.
        int mask = keys.length - 1;
        int i = (int) ((key * 0x9E3779B97F4A7C15L) >>> 32) & mask;
        while (used[i] && keys[i] != key) {
            i = (i + 1) & mask;
        }
        return i;
    }

    private void grow() {
        long[] oldKeys = keys;
        Object[] oldValues = values;
        boolean[] oldUsed = used;
        // The fields are swapped before reinserting, so indexOf probes the new arrays.
        keys = new long[oldKeys.length * 2];
        values = new Object[oldKeys.length * 2];
        used = new boolean[oldKeys.length * 2];
        for (int j = 0; j < oldKeys.length; j++) {
            if (oldUsed[j]) {
                int i = indexOf(oldKeys[j]);
                keys[i] = oldKeys[j];
                values[i] = oldValues[j];
                used[i] = true;
            }
        }
    }
}
