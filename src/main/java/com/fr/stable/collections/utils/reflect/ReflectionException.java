/*
 * Checked exception for reflection failures, with the four usual Exception constructors so callers
 * can supply a message, a cause, both or neither.
 */
package com.fr.stable.collections.utils.reflect;

public class ReflectionException extends Exception {
    public ReflectionException() {
    }

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(Throwable cause) {
        super(cause);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message,cause);
    }
}
