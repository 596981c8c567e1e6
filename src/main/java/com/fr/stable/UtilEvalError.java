package com.fr.stable;

/**
 * Raised when a formula or expression cannot be evaluated.
 */
public class UtilEvalError extends Exception {

    /**
     * Checked, so callers that evaluate formulas must catch or declare it.
     */
    public UtilEvalError(String message) {
        super(message);
    }
}
