/*
 * Checked exception type for memory problems, carrying an optional message and cause.
 */
package com.fr.performance.exception;

public class MemoryException extends PerformanceException {
	public MemoryException(String msg, Throwable e) {
		super(msg, e);
	}

	public MemoryException(String s) {
		super(s);
	}
	
	public MemoryException() {
		super();
	}
	
}
