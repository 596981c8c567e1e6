package com.fr.page;

/**
 * One computed report of a result workbook.
 */
public interface ResultReportProvider {
}
