package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its entries in insertion order and reaches them by index too.
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<K> keys;
    private Map<K, V> map;

    public ListMap() {
        this(16);
    }

    public ListMap(int initialCapacity) {
        keys = new ArrayList<K>(initialCapacity);
        map = new HashMap<K, V>(initialCapacity);
    }

    public int size() {
        return keys.size();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V get(Object key) {
        return map.get(key);
    }

    /**
     * A new key goes to the end; an existing one keeps its place.
     */
    public V put(K key, V value) {
        if (!map.containsKey(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    /**
     * Puts the entry at index, replacing the entry that was there (so a key can be renamed in place);
     * index == size() appends.
     */
    public V put(int index, K key, V value) {
        if (index == keys.size()) {
            return put(key, value);
        }
        K old = keys.get(index);
        V oldValue = map.remove(old);
        int at = keys.indexOf(key);
        if (at >= 0 && at != index) {
            keys.remove(at);
            if (at < index) {
                index--;
            }
        }
        keys.set(index, key);
        map.put(key, value);
        return oldValue;
    }

    public V remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        keys.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keys.clear();
        map.clear();
    }

    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    public V getByIndex(int index) {
        return map.get(keys.get(index));
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public int size() {
                return keys.size();
            }

            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    private int next = 0;

                    public boolean hasNext() {
                        return next < keys.size();
                    }

                    public Map.Entry<K, V> next() {
                        final K key = keys.get(next++);
                        return new SimpleEntry<K, V>(key, map.get(key)) {
                            public V setValue(V value) {
                                super.setValue(value);
                                return map.put(key, value);
                            }
                        };
                    }

                    public void remove() {
                        map.remove(keys.remove(--next));
                    }
                };
            }
        };
    }
}
