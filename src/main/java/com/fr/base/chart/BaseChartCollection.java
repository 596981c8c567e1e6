package com.fr.base.chart;

/**
 * The charts an editor shows, the first of them selected.
 */
public interface BaseChartCollection {
}
