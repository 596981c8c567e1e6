package com.fr.data.core.db.exception;

import java.sql.SQLException;

/**
 * 
 * This class is used to indicate that this set string to column is mismatched.
 */
public class ColumnMismatchException extends SQLException {

	/**
	 * @param cause cause
	 */
	public ColumnMismatchException(Throwable cause) {
		// Wraps whatever failure occurred while converting a value for a column, keeping it as the
		// cause.
		super(cause);
	}


	/**
	 * ColumnMismatchException
	 * 
	 * @param message message
	 */
	public ColumnMismatchException(String message){
		super(message);
	}
}
