package com.fr.data;

/**
 * A job property that refers to one cell: its value and its row.
 */
public interface JobValue {

    Object getValue();

    /**
     * The row of the cell the value comes from.
     */
    int getRow();
}
