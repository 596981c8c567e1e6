package com.fr.page;

/**
 * A computed report laid out in pages.
 */
public interface PageResultSheetProvider extends ResultReportProvider {
}
