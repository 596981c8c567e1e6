package com.fr.base;

/**
 * The widths of a report's columns or heights of its rows, each in its own unit.
 */
public interface DynamicUnitList {
}
