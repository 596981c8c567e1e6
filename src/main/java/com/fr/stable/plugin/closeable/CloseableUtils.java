/*
 * Helpers that drop closed elements from collections and maps, or count and test the open ones. An
 * element counts as closed when it is null or is a Closeable whose isClosed returns true; anything
 * else counts as open. The filter methods build their result by reflectively instantiating the
 * source's own runtime class through its no-arg constructor, so the copy has the same type as the
 * source.
 */
package com.fr.stable.plugin.closeable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class CloseableUtils {

    /**
     * Null is treated as closed, so null elements and null map values are filtered out and do not
     * count as open.
     */
    public static boolean isClosed(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Closeable) {
            return ((Closeable)obj).isClosed();
        }
        return false;
    }

    public static <T> Set<T> filterSet(Set<T> src) {

        if(src == null) {
            return null;
        }

        try {
            // Any failure to instantiate, such as a class with no accessible no-arg constructor,
            // is rethrown wrapped in a RuntimeException.
            Set<T> dst = (Set<T>) src.getClass().newInstance();

            for(T index : src) {
                if (!isClosed(index)) {
                    dst.add(index);
                }
            }

            return dst;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <V> Collection<V> filterCollection(Collection<V> src) {

        if(src == null) {
            return null;
        }

        try {
            Collection<V> dst = ((Class<Collection<V>>) src.getClass()).newInstance();

            for(V index : src) {
                if (!isClosed(index)) {
                    dst.add(index);
                }
            }

            return dst;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T, K> Map<T, K> filterMap(Map<T, K> src) {

        if(src == null) {
            return null;
        }

        try {
            Map<T, K> dst = (Map<T, K>) src.getClass().newInstance();

            for(Map.Entry<T, K> entry : src.entrySet()) {
                // Only values are tested; keys are copied as they are.
                if (!isClosed(entry.getValue())) {
                    dst.put(entry.getKey(), entry.getValue());
                }
            }

            return dst;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T, K> boolean allClosed(Map<T, K> container) {
        if (container == null) {
            return true;
        }
        for (Map.Entry<T, K> index : container.entrySet()) {
            if (!isClosed(index.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: values {a: open, b: null, c: closed} give 1.
     */
    public static <T, K> int openingSize(Map<T, K> container) {
        if (container == null) {
            return 0;
        }
        int size = 0;
        for (Map.Entry<T, K> index : container.entrySet()) {
            if (!isClosed(index.getValue())) {
                size++;
            }
        }
        return size;
    }
}
