/*
 * Makes an ordered array of classes usable as a hash key; the elements are compared in order, so
 * {A, B} and {B, A} are different keys.
 */
package com.fr.data.dao;

import java.util.Arrays;

/**
 * A map key made of classes in order.
 */
public class ClassArrayKey {

    private final Class[] classes;

    private ClassArrayKey(Class[] classes) {
        // The array is cloned so later writes to the caller's array cannot change the hash of a
        // key already in a map.
        this.classes = classes.clone();
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        return new ClassArrayKey(classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }
}
