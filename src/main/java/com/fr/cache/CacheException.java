package com.fr.cache;

/**
 * Thrown by caches and their listeners.
 */
public class CacheException extends RuntimeException {

    /**
     * Unchecked, so it passes through FRCache methods that do not declare it.
     */
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
