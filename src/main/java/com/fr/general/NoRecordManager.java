package com.fr.general;

/**
 * The record manager in use when none is set: records nothing.
 */
public class NoRecordManager implements RecordManager {

	/**
	 * Always true, since every record method here does nothing and never throws.
	 */
	public boolean isOK() {
		return true;
	}

	public void recordErrorInfo(String tableName, short type, String tid, String trace, String content) {
	}

	public void recordScheduleInfo(String tableName, short type, String tid, String trace, String content, String reportSetName) {
	}

	public void recordExecuteInfo(String tableName, DeclareRecordType msgType, ExecuteInfo executeInfo) {
	}
}
