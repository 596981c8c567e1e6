/*
 * A single shared recorder without state, reached through getInstance; the private constructor
 * keeps it the only instance.
 */
package com.fr.performance.recorder;

/**
 * The recorder that records nothing.
 */
public class EmptyPerformanceRecorder implements PerformanceRecorder {

	private static final EmptyPerformanceRecorder INSTANCE = new EmptyPerformanceRecorder();

	private EmptyPerformanceRecorder() {
	}

	public static EmptyPerformanceRecorder getInstance() {
		return INSTANCE;
	}
}
