package com.fr.write;

import com.fr.script.Calculator;

/**
 * Writes the rows of the current position; a DMLReport may run it once per row it walks.
 */
public interface DBWriteAction {

    /**
     * @param startRow        the rows written so far
     * @param currentRowIndex the index in the column-row groups, -1 without groups
     */
    void run(int startRow, Calculator c, int currentRowIndex) throws Exception;
}
