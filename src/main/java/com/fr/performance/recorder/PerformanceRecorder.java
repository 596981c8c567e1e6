package com.fr.performance.recorder;

/**
 * Collects the performance figures of the work of one thread.
 */
public interface PerformanceRecorder {
}
