package com.fr.base;

/**
 * Marks a holder of named table data, whose names other parts follow.
 */
public interface TableDataNameObserver {
}
