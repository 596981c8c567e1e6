package com.fr.stable.collections.map;

/**
 * A map from int keys to values without boxing the keys; thread-safe like LongMap.
 */
public class IntMap<V> {

    /**
     * Each int widens exactly to a long, so keys never collide.
     */
    private final LongMap<V> map = new LongMap<V>();

    public V get(int key) {
        return map.get(key);
    }

    public V put(int key, V value) {
        return map.put(key, value);
    }
}
