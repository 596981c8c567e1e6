/*
 * Helps map beans to table rows by reflection. getField finds a field in the class or its
 * superclasses and opens it for access, and setFieldValue passes database values through convert
 * so they fit the field's type before Field.set.
 */
package com.fr.data.dao;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;

/**
 * Reads and writes bean fields by reflection for the object-table mapping.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * @return the class name after its package, e.g. "Outer$Inner"
     */
    public static String getClassNameWithOutPath(Class clazz) {
        String name = clazz.getName();
        // lastIndexOf gives -1 for a class in no package, so the whole name is kept;
        // com.x.Outer$Inner gives Outer$Inner.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Finds a field declared by the class or one of its superclasses.
     */
    public static Field getField(Class clazz, String fieldName) throws NoSuchFieldException {
        // Walks from the class up to Object; the first declaration found wins, so a subclass field
        // hides a superclass field of the same name, and private fields are opened too.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }

    public static Object getFieldValue(Object bean, String fieldName) throws Exception {
        return getField(bean.getClass(), fieldName).get(bean);
    }

    /**
     * Sets a field from a database value, converting numbers and text to the field's type.
     */
    public static void setFieldValue(Object bean, String fieldName, Object value) throws Exception {
        Field field = getField(bean.getClass(), fieldName);
        field.set(bean, convert(value, field.getType()));
    }

    private static Object convert(Object value, Class type) {
        if (value == null) {
            // Field.set rejects null for a primitive field, so null becomes the type's default,
            // taken from a new one-element array: 0 for int, false for boolean.
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                // Narrowing drops any fraction, so a Double 3.9 gives 3.
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            } else if (type == short.class || type == Short.class) {
                return n.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return n.byteValue();
            } else if (type == boolean.class || type == Boolean.class) {
                return n.intValue() != 0;
            } else if (type == BigDecimal.class) {
                // Going through the text keeps the decimal form, so a Double 0.1 becomes 0.1
                // rather than its binary expansion.
                return new BigDecimal(n.toString());
            }
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only text equal to "true", ignoring case, gives true; the text "1" gives false.
            return Boolean.valueOf(value.toString());
        }
        // Other values are returned unchanged, and Field.set throws IllegalArgumentException if
        // they do not fit the field.
        return type == String.class ? value.toString() : value;
    }
}
