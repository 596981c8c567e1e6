/*
 * Stands in for a recorder manager where nothing should be recorded. It is a singleton that always
 * returns the shared empty recorder, ignores reset, thread toggling and session binding, yet
 * reports itself as enabled.
 */
package com.fr.performance.recorder;

import com.fr.stable.web.SessionProvider;

/**
 * gui环境下的{@link PerformanceRecorderManager}
 */
public class EmptyPerformanceRecorderManager implements PerformanceRecorderManager {
	
	/**
	 * Created eagerly at class load, so getInstance needs no synchronization; the private
	 * constructor keeps this the only instance.
	 */
	private static final EmptyPerformanceRecorderManager INSTANCE = new EmptyPerformanceRecorderManager();
	
	private EmptyPerformanceRecorderManager() {
		
	}
	
	public static EmptyPerformanceRecorderManager getInstance() {
		return INSTANCE;
	}
	
	@Override
	public PerformanceRecorder getThreadPerformanceRecorder() {
		return EmptyPerformanceRecorder.getInstance();
	}

	@Override
	public void reset() {
		
	}

	@Override
	public boolean isEnabled() {
		// Returns true even though every recording call here is a no-op.
		return true;
	}

	@Override
	public void setThreadEnabled(boolean isEnabled) {
		
	}

	@Override
	public void bindSessionInfo(String sessionId) {
		
	}

	@Override
	public void bindSessionInfo(SessionProvider session) {
		
	}


}
