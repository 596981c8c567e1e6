/*
 * Stores ints in an array that starts at 16 slots and doubles whenever it is full.
 */
package com.fr.cache.list;

/**
 * A growing list of ints without boxing.
 */
public class IntList {

    private int[] data = new int[16];
    private int size;

    public void add(int value) {
        if (size == data.length) {
            int[] bigger = new int[size * 2];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
        data[size++] = value;
    }

    public int get(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access itself.
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    public void clear() {
        // The array keeps its capacity, so refilling the list does not grow it again.
        size = 0;
    }
}
