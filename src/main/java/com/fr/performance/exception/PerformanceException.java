package com.fr.performance.exception;

/**
 * A run stopped or warned for using too much of the server (memory).
 */
public class PerformanceException extends RuntimeException {

	/**
	 * Unchecked, so it can stop a run from any depth without throws clauses.
	 */
	public PerformanceException() {
		super();
	}

	public PerformanceException(String message) {
		super(message);
	}

	public PerformanceException(String message, Throwable cause) {
		super(message, cause);
	}
}
