/*
 * Exception type for memory warnings, built only from a message.
 */
package com.fr.performance.exception;

public class MemoryWarningException extends PerformanceException {

	public MemoryWarningException(String s) {
		super(s);
	}
	
}
