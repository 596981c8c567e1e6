package com.fr.stable;

/**
 * An object that refers to cells.
 */
public interface ColumnRowRelated {

    /**
     * @return the cells this object refers to
     */
    ColumnRow[] getRelatedColumnRows();
}
