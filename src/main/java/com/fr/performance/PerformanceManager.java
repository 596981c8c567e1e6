package com.fr.performance;

import com.fr.general.LogDuration;
import com.fr.performance.recorder.EmptyPerformanceRecorderManager;
import com.fr.performance.recorder.PerformanceRecorderManager;
import com.fr.stable.web.SessionProvider;

/**
 * Gives the performance recorder manager in use (one that records nothing here).
 */
public class PerformanceManager {

	/**
	 * Fixed when the class loads; every bind and reset in this class goes to this one manager.
	 */
	private static final PerformanceRecorderManager MANAGER = EmptyPerformanceRecorderManager.getInstance();

	private PerformanceManager() {
	}

	/**
	 * Ties the current thread's recorder to the operation when it is a session; null or any
	 * other operation unbinds it.
	 */
	public static void bindSessionInfo(LogDuration log) {
		MANAGER.bindSessionInfo(log instanceof SessionProvider ? (SessionProvider) log : null);
	}

	/**
	 * Called when a request ends: forgets what the thread recorded.
	 */
	public static void clearThreadLocal() {
		// Must run at the end of each request, so the next request on the same thread does not
		// inherit these figures.
		MANAGER.reset();
	}
}
