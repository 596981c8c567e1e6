package com.fr.general.data;

/**
 * Thrown when a table data or its data model cannot deliver columns or rows.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, e.g. a database error, as the cause.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
