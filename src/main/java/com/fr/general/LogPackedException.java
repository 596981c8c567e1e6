package com.fr.general;

/**
 * Wraps an exception with the declare and the operation current where it happened, so the error
 * is recorded under them even when logged on another thread or later.
 */
public class LogPackedException extends RuntimeException {

	private LogDeclare logDeclare;
	private LogDuration logDuration;

	public LogPackedException(Exception e, LogDeclare logDeclare, LogDuration logDuration) {
		// Keeps the wrapped exception's message as its own and keeps the exception as the cause.
		super(e.getMessage(), e);
		this.logDeclare = logDeclare;
		this.logDuration = logDuration;
	}

	public LogDeclare getLogDeclare() {
		return logDeclare;
	}

	public LogDuration getLogDuaration() {
		return logDuration;
	}
}
