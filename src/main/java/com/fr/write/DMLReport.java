/*
 * Declares how a report moves to its current cell during a database write, and the calculator key
 * it is stored under.
 */
package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorKey;

public interface DMLReport {

	public static final CalculatorKey KEY = CalculatorKey.createKey(DMLReport.class.getName());

	int setCurrentColumnRow(ColumnRow[] columnRows, ColumnRow cr, Calculator c, DBWriteAction action, int row)
			throws Exception;
}
