package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers; arrays made here keep the component type of their source.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * Length of any array; 0 for null.
     */
    public static int getLength(Object array) {
        // Array.getLength also works on primitive arrays; an object that is not an array throws
        // IllegalArgumentException.
        return array == null ? 0 : Array.getLength(array);
    }

    private static int indexOf(Object[] array, Object element) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Null elements match by ==, others by the equals of the element being searched
                // for.
                if (element == null ? array[i] == null : element.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object element) {
        return indexOf(array, element) >= 0;
    }

    /**
     * A new array with the elements of array1 then array2, of array1's component type; a null side gives a copy of the other.
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            // Both null gives null; the clone is shallow, so the elements are shared.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // The result has array1's component type, so an element of array2 that does not fit it
        // throws ArrayStoreException. For example, a String[] joined with an Integer[] holding
        // values fails.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * Elements from start (inclusive) to end (exclusive), both clipped to the array.
     */
    public static Object[] subarray(Object[] array, int start, int end) {
        if (array == null) {
            return null;
        }
        // Clipping: for a length-5 array, subarray(-2, 10) gives all 5 elements, and start at or
        // past end gives an empty array, never null.
        start = Math.max(start, 0);
        end = Math.min(end, array.length);
        int size = Math.max(end - start, 0);
        Object[] sub = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        if (size > 0) {
            System.arraycopy(array, start, sub, 0, size);
        }
        return sub;
    }

    /**
     * A copy without the first occurrence of element; a copy of the whole array when it is absent.
     */
    public static <T> T[] removeElement(T[] array, Object element) {
        if (array == null) {
            return null;
        }
        int index = indexOf(array, element);
        if (index < 0) {
            // Cloned even when nothing is removed, so the caller always gets a new array.
            return array.clone();
        }
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }
}
