package com.fr.general;

/**
 * What is recorded about one template run or export: the session, the time it took in
 * milliseconds, the parameters as text (for an export: the export type), the SQL run and the
 * memory used.
 */
public class ExecuteInfo {

	private String sessionID;
	private long executeTime;
	private String parameterMapString;
	private String sqlInfo;
	/**
	 * A Number object, so it can be left null when not measured.
	 */
	private Number memory;

	public ExecuteInfo(String sessionID, long executeTime, String parameterMapString) {
		// Without them the SQL and memory are null, so getSqlInfo and getMemory readers must allow
		// null.
		this(sessionID, executeTime, parameterMapString, null, null);
	}

	public ExecuteInfo(String sessionID, long executeTime, String parameterMapString, String sqlInfo, Number memory) {
		this.sessionID = sessionID;
		this.executeTime = executeTime;
		this.parameterMapString = parameterMapString;
		this.sqlInfo = sqlInfo;
		this.memory = memory;
	}

	public String getSessionID() {
		return sessionID;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public String getParameterMapString() {
		return parameterMapString;
	}

	public String getSqlInfo() {
		return sqlInfo;
	}

	public Number getMemory() {
		return memory;
	}
}
