package com.fr.cache;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One cache entry: key, value, when it was put and last read, and the memory its value takes.
 */
public class Unity {

    private final Object key;
    private final Object value;
    private final long creationTime;
    private long lastAccessTime;
    /**
     * The size is 0 until measureSize is first called.
     */
    private long size;

    public Unity(Object key, Object value) {
        this.key = key;
        this.value = value;
        // Time to live counts from creation and time to idle from the last read. Both start at the
        // put.
        this.creationTime = System.currentTimeMillis();
        this.lastAccessTime = creationTime;
    }

    public Object getObjectKey() {
        return key;
    }

    public Object getObjectValue() {
        return value;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    void access() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * @return the size found by the last {@link #measureSize()}
     */
    public long getSize() {
        return size;
    }

    /**
     * Measures the value again: models fill their rows after they were put.
     */
    public long measureSize() {
        size = sizeOf(value);
        return size;
    }

    boolean isExpired(CacheConfiguration config, long now) {
        int live = config.getTimeToLiveSeconds();
        int idle = config.getTimeToIdleSeconds();
        // Seconds are turned into long milliseconds, so large settings do not overflow. With idle
        // 600, an entry expires once more than 600000 ms pass without a read.
        return (live > 0 && now - creationTime > live * 1000L) || (idle > 0 && now - lastAccessTime > idle * 1000L);
    }

    /**
     * Estimates the bytes held by an object graph. Resources (connections, streams, files), classes
     * and threads are not followed; JDK objects other than strings, arrays and collections count as
     * small values.
     */
    static long sizeOf(Object root) {
        // An identity set counts shared objects and cycles once and never calls equals on values.
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<Object, Object>();
        // An explicit stack instead of recursion keeps long chains such as linked lists from
        // overflowing the call stack.
        ArrayDeque<Object> todo = new ArrayDeque<Object>();
        push(todo, root);
        long size = 0;
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            if (seen.put(o, o) != null || o instanceof AutoCloseable || o instanceof Class
                    || o instanceof ClassLoader || o instanceof Thread) {
                continue;
            }
            Class c = o.getClass();
            if (o instanceof String) {
                // A string counts as a 40-byte header plus 2 bytes per char, so "abc" counts 46.
                size += 40 + 2L * ((String) o).length();
            } else if (c.isArray()) {
                int n = Array.getLength(o);
                Class type = c.getComponentType();
                // An array counts as a 16-byte header plus the element width, with references
                // taken as 4. int[10] counts 56 and byte[10] counts 26.
                size += 16 + (long) n * (type == long.class || type == double.class ? 8
                        : type == byte.class || type == boolean.class ? 1 : type == short.class || type == char.class ? 2 : 4);
                // Only object arrays have elements to follow.
                for (int i = 0; !type.isPrimitive() && i < n; i++) {
                    push(todo, Array.get(o, i));
                }
            } else if (o instanceof Collection) {
                // Each element adds 16 bytes for its node, and the elements themselves are counted
                // as they are walked.
                size += 24 + 16L * ((Collection) o).size();
                pushAll(todo, ((Collection) o).iterator());
            } else if (o instanceof Map) {
                size += 48 + 32L * ((Map) o).size();
                pushAll(todo, ((Map) o).keySet().iterator());
                pushAll(todo, ((Map) o).values().iterator());
            } else if (c.getName().startsWith("java") || c.getClassLoader() == null) {
                size += 24;
            } else {
                size += 16;
                // Superclasses are walked so inherited fields count too, at 8 bytes per instance
                // field.
                for (; c != null; c = c.getSuperclass()) {
                    Field[] fields = c.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        if (Modifier.isStatic(fields[i].getModifiers())) {
                            continue;
                        }
                        size += 8;
                        if (!fields[i].getType().isPrimitive()) {
                            try {
                                fields[i].setAccessible(true);
                                push(todo, fields[i].get(o));
                            } catch (Exception e) {
                                // a field that cannot be read counts as a reference only
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    private static void push(ArrayDeque<Object> todo, Object o) {
        if (o != null) {
            todo.push(o);
        }
    }

    private static void pushAll(ArrayDeque<Object> todo, Iterator it) {
        try {
            while (it.hasNext()) {
                push(todo, it.next());
            }
        } catch (RuntimeException e) {
            // a collection that its reader fills meanwhile is counted as far as it was walked
        }
    }
}
