package com.fr.performance.recorder;

import com.fr.stable.web.SessionProvider;

/**
 * Hands each thread its performance recorder and ties it to the session being served.
 */
public interface PerformanceRecorderManager {

	/**
	 * Each thread gets its own recorder, which keeps its figures until reset.
	 */
	PerformanceRecorder getThreadPerformanceRecorder();

	/**
	 * Drops what the current thread has recorded.
	 */
	void reset();

	boolean isEnabled();

	void setThreadEnabled(boolean isEnabled);

	void bindSessionInfo(String sessionId);

	/**
	 * @param session the session, or null to unbind
	 */
	void bindSessionInfo(SessionProvider session);
}
