package com.fr.json;

/**
 * Thrown on malformed JSON text or a missing or mistyped value.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        // Takes the cause's message, e.g. that of an IOException while writing.
        super(cause.getMessage(), cause);
    }
}
