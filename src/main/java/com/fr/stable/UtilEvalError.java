package com.fr.stable;

/**
 * Raised when a formula or expression cannot be evaluated.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError() {
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
