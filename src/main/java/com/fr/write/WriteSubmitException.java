package com.fr.write;

/**
 * Thrown when submitted rows cannot be committed to their databases.
 */
public class WriteSubmitException extends Exception {

    /**
     * The cause carries the error that stopped the commit.
     */
    public WriteSubmitException(String message, Throwable cause) {
        super(message, cause);
    }
}
