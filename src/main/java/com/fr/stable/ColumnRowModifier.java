package com.fr.stable;

import com.fr.general.data.MOD_COLUMN_ROW;

/**
 * An object that refers to cells by ColumnRow, whose references follow the cells when rows or
 * columns of the sheet move.
 */
public interface ColumnRowModifier {

    void modColumnRow(MOD_COLUMN_ROW modColumnRow);
}
