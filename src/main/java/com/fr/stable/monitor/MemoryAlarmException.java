package com.fr.stable.monitor;

/**
 * Thrown to stop work (e.g. reading rows) when memory runs short.
 */
public class MemoryAlarmException extends RuntimeException {

    /**
     * Unchecked, so it passes through code that declares no exceptions.
     */
    public MemoryAlarmException(String message) {
        super(message);
    }
}
