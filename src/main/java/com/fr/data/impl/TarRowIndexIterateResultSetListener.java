package com.fr.data.impl;

import com.fr.general.data.TableDataException;

/**
 * Told of each row and value as AbstractDBDataModel walks its result set towards a target row,
 * and decides when the walk stops.
 */
public abstract class TarRowIndexIterateResultSetListener {

    /**
     * -1 until setTarRowIndex is called.
     */
    private int tarRowIndex = -1;

    public int getTarRowIndex() {
        return tarRowIndex;
    }

    public void setTarRowIndex(int tarRowIndex) {
        this.tarRowIndex = tarRowIndex;
    }

    /**
     * Called once before the walk.
     */
    protected abstract void init();

    /**
     * Called for each row read.
     *
     * @return whether the values of this row are read (and handed to afterGetValueByColumnRowIndex)
     */
    protected abstract boolean beforeGetValuesByRowIndex(int columnCount);

    /**
     * Called with each value of a row for which beforeGetValuesByRowIndex returned true.
     */
    protected abstract void afterGetValueByColumnRowIndex(Object value, int columnIndex) throws TableDataException;

    /**
     * Called when reading the value of a column fails.
     */
    protected abstract void exceptionOnGetValueByColumnRowIndex(int columnIndex);

    /**
     * Called after the values of a row are read.
     *
     * @return whether the walk stops here
     */
    protected abstract boolean afterGetValuesByRowIndex() throws TableDataException;

    /**
     * Called once after the walk, whether it stopped or the rows ran out.
     */
    protected abstract void afterIterator();

    /**
     * Called before each next row is fetched.
     *
     * @return whether the walk stops without fetching it
     */
    protected boolean checkLastAndBreak() {
        // By default the walk never stops here; it runs until afterGetValuesByRowIndex says so or
        // the rows run out.
        return false;
    }
}
