/*
 * Stores values in an array slot chosen by each key's index, so a lookup is plain array indexing.
 * put grows the array on demand, while get and remove treat a null key, no array, or an index past
 * the end as absent and return null.
 */
package com.fr.stable.script;

public class PropertiesMap {

    private Object[] values;

    private static final int DEFAULT_CAPACITY = 4;


    private void ensureCapacity(int index) {
        synchronized (this) {
            // The index is turned into a required length. For example, a first put at index 2
            // allocates 4 slots. With 4 slots, index 5 gives 4 + 2 = 6 slots, but index 10 needs
            // 11, which is larger than 6, so 11 is used.
            index++;
            if (this.values == null) {
                this.values = new Object[index < DEFAULT_CAPACITY ? DEFAULT_CAPACITY : index];
            } else {
                int oldLen = values.length;
                int newLen = oldLen + (oldLen >> 1);
                newLen = newLen < index ? index : newLen;
                Object[] tempObject = new Object[newLen];
                System.arraycopy(values, 0, tempObject, 0, values.length);
                this.values = tempObject;

            }

        }

    }

    public PropertiesMap put(PropertiesKey key, Object value) {
        if (key == null) {
            throw new RuntimeException("Null Properties Key");
        }

        // Growth happens only when the index falls outside the array; otherwise the slot is simply
        // overwritten.
        if (this.values == null || key.getIndex() >= values.length) {
            this.ensureCapacity(key.getIndex());
        }

        this.values[key.getIndex()] = value;
        return this;
    }

    public Object get(PropertiesKey key) {
        if ((key == null) || (values == null)) {
            return null;
        }
        return key.getIndex() < values.length ? values[key.getIndex()] : null;
    }

    public Object remove(PropertiesKey key) {
        if (key == null || values == null) {
            return null;
        }

        if (key.getIndex() < values.length) {
            Object value = this.values[key.getIndex()];
            // The slot is set to null and the array never shrinks, so a stored null and a removed
            // entry look the same to get.
            this.values[key.getIndex()] = null;
            return value;
        }
        return null;
    }


}
