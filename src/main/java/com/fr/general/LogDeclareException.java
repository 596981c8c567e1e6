package com.fr.general;

/**
 * A declare ended that is not the one on top of the thread's declare stack.
 */
public class LogDeclareException extends RuntimeException {

	/**
	 * Unchecked, so code that ends a declare needs no throws clause.
	 */
	public LogDeclareException(String message) {
		super(message);
	}
}
