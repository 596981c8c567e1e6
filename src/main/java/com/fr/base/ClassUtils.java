/*
 * Collects every interface a class implements, walking its superclass chain and, depth first, each
 * interface's super-interfaces, keeping the order in which they are first found.
 */
package com.fr.base;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reflection helpers.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * Every interface the class implements, through its superclasses and super-interfaces too.
     */
    public static Set<Class<?>> getInterfaces(Class<?> clazz) {
        Set<Class<?>> result = new LinkedHashSet<Class<?>>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result;
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> result) {
        for (Class<?> i : clazz.getInterfaces()) {
            // add returns false for an interface already seen, so a super-interface shared by
            // several paths is walked only once.
            if (result.add(i)) {
                addInterfaces(i, result);
            }
        }
    }
}
