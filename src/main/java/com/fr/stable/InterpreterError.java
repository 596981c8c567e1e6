package com.fr.stable;

/**
 * Unchecked error of the formula interpreter, e.g. a function name that is not a string.
 */
public class InterpreterError extends RuntimeException {

    public InterpreterError(String message) {
        super(message);
    }
}
