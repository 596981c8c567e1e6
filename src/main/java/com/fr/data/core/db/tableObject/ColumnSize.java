package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * Size of a column in a table definition; its text goes into the column type, e.g. varchar(255).
 */
public class ColumnSize implements Serializable {

    private int size;

    /**
     * For types that take no size (dates, integers, long text); the size is 0.
     */
    public ColumnSize() {
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * The text is the number alone, e.g. 255 gives "255". The constructor without a size gives
     * "0".
     */
    public String toString() {
        return String.valueOf(size);
    }
}
