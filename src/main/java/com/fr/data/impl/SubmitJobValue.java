package com.fr.data.impl;

import com.fr.data.JobValue;

/**
 * The value AbstractClassJob gives a JobValue property that refers to one cell.
 */
public class SubmitJobValue implements JobValue {

    private Object value;
    private int row;

    /**
     * row is the index of the row holding the cell the value came from.
     */
    public SubmitJobValue(Object value, int row) {
        this.value = value;
        this.row = row;
    }

    public Object getValue() {
        return value;
    }

    public int getRow() {
        return row;
    }
}
