/*
 * Static wrappers over java.lang.reflect.Array that create, measure, read and write arrays whose
 * component type is known only at run time, each passing its arguments straight through.
 */
package com.fr.stable.collections.utils.reflect;

import java.lang.reflect.Array;

public final class ArrayReflection {
    public static Object newInstance(Class c, int size) {
        return Array.newInstance(c, size);
    }

    public static int getLength(Object array) {
        return Array.getLength(array);
    }

    public static Object get(Object array, int i) {
        return Array.get(array, i);
    }

    public static void set(Object array, int i, Object value) {
        Array.set(array, i, value);
    }
}
