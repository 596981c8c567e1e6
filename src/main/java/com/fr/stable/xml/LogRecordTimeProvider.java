/*
 * Gives access to a java.util.logging LogRecord and its Date.
 */
package com.fr.stable.xml;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * 提供日志记录的时间及对应的LogRecord
 *
 */
public interface LogRecordTimeProvider {

	public Date getDate();
	
	public LogRecord getLogRecord();
	
}
