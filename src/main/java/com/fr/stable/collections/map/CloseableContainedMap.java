/*
 * Wraps a map created reflectively from the given class and filters it by CloseableUtils.isClosed.
 * put writes straight through, get returns null for a closed value, and the entry set counts and
 * walks the live backing map, yielding only open entries.
 */
package com.fr.stable.collections.map;

import com.fr.stable.plugin.closeable.CloseableUtils;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that hides the entries whose value is closed (see CloseableUtils.isClosed): they stay stored,
 * so they show again if the value is opened, but get, size and iteration skip them. The entries are
 * kept in a map of the class given.
 */
public class CloseableContainedMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    /**
     * The class needs a public no-argument constructor; any failure, such as an interface or
     * abstract class, becomes an IllegalArgumentException carrying the class name.
     */
    public CloseableContainedMap(Class<? extends Map> mapClass) {
        try {
            map = mapClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(mapClass.getName(), e);
        }
    }

    public V put(K key, V value) {
        // Returns the backing map's previous value even when it is closed, so this can differ from
        // what get gave.
        return map.put(key, value);
    }

    public V get(Object key) {
        V value = map.get(key);
        return CloseableUtils.isClosed(value) ? null : value;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public int size() {
                return CloseableUtils.openingSize(map);
            }

            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    // The first open entry is found as soon as the iterator is made, so hasNext
                    // only checks this field; null marks the end.
                    private Map.Entry<K, V> next = advance();

                    private Map.Entry<K, V> advance() {
                        while (it.hasNext()) {
                            Map.Entry<K, V> e = it.next();
                            if (!CloseableUtils.isClosed(e.getValue())) {
                                return e;
                            }
                        }
                        return null;
                    }

                    public boolean hasNext() {
                        return next != null;
                    }

                    public Map.Entry<K, V> next() {
                        if (next == null) {
                            throw new NoSuchElementException();
                        }
                        Map.Entry<K, V> e = next;
                        // The backing iterator moves on to the next open entry before e is
                        // returned.
                        next = advance();
                        return e;
                    }

                    public void remove() {
                        // Calling it.remove here would act on the looked-ahead position, not
                        // necessarily on the entry last returned.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
