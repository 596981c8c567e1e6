package com.fr.general.data;

/**
 * A change of cell positions (columns or rows inserted or removed) that formulas and verifiers are
 * handed so they can adjust their column-row references.
 */
public class MOD_COLUMN_ROW {
}
