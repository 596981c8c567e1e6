package com.fr.stable;

/**
 * Marks an object that refers to cells by ColumnRow, whose references follow the cells when
 * rows or columns of the sheet move.
 */
public interface ColumnRowModifier {
}
