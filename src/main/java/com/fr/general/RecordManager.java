package com.fr.general;

/**
 * Stores log records: errors, schedule and data sync runs, template runs. Set on the logger with
 * FRLogger.initRecord.
 */
public interface RecordManager {

	/**
	 * False once the store has failed and records no more.
	 */
	boolean isOK();

	/**
	 * @param tableName the template (or operation) the error belongs to
	 * @param type 6 without a declare, else the declare type
	 * @param tid the declare info
	 * @param trace the message
	 * @param content the stack trace, or null
	 */
	void recordErrorInfo(String tableName, short type, String tid, String trace, String content) throws Exception;

	/**
	 * @param type 7/8 schedule info/error, 9/10 data sync info/error
	 */
	void recordScheduleInfo(String tableName, short type, String tid, String trace, String content, String reportSetName) throws Exception;

	/**
	 * Stores one template run. Like the other record methods, it may throw when the store fails.
	 */
	void recordExecuteInfo(String tableName, DeclareRecordType msgType, ExecuteInfo executeInfo) throws Exception;
}
