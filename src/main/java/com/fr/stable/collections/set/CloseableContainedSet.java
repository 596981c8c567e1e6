package com.fr.stable.collections.set;

import com.fr.stable.plugin.closeable.CloseableUtils;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A set that hides its closed elements (see CloseableUtils.isClosed): they stay stored, so they show
 * again if they are opened, but size and iteration skip them. The elements are kept in a set
 * of the class given.
 */
public class CloseableContainedSet<E> extends AbstractSet<E> {

    private final Set<E> set;

    /**
     * setClass needs an accessible no-argument constructor; otherwise an IllegalArgumentException
     * naming the class is thrown.
     */
    public CloseableContainedSet(Class<? extends Set> setClass) {
        try {
            set = setClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(setClass.getName(), e);
        }
    }

    /**
     * Closed elements are added too. Returns false if the element is already stored, even when it
     * is hidden.
     */
    public boolean add(E e) {
        return set.add(e);
    }

    public int size() {
        // Counts on every call by walking the whole backing set.
        int size = 0;
        for (E e : set) {
            if (!CloseableUtils.isClosed(e)) {
                size++;
            }
        }
        return size;
    }

    /**
     * AbstractCollection's contains walks this iterator, so hidden elements are not found.
     */
    public Iterator<E> iterator() {
        final Iterator<E> it = set.iterator();
        return new Iterator<E>() {
            // The first open element is found as soon as the iterator is made.
            private E next = advance();

            private E advance() {
                while (it.hasNext()) {
                    E e = it.next();
                    if (!CloseableUtils.isClosed(e)) {
                        return e;
                    }
                }
                return null;
            }

            public boolean hasNext() {
                return next != null;
            }

            public E next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                E e = next;
                next = advance();
                return e;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
