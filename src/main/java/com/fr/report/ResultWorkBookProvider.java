package com.fr.report;

/**
 * A workbook computed for one set of parameters: the reports it holds.
 */
public interface ResultWorkBookProvider {
}
