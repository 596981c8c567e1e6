package com.fr.cache;

/**
 * Life cycle state of a cache or of its manager.
 */
public enum Status {
    /**
     * Declared in life cycle order, which ordinal() and compareTo follow.
     */
    STATUS_UNINITIALISED, STATUS_ALIVE, STATUS_SHUTDOWN
}
