/*
 * Formats log records: if the context locale's language is zh, the standard SimpleFormatter output
 * is used, and otherwise formatEn builds its own layout. The date, argument array and
 * MessageFormat live in fields reused by every call, so both methods are synchronized.
 */
package com.fr.general;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * FR自定义Log格式
 *
 */
public class FRLogFormatter extends SimpleFormatter {

	Date date = new Date();
	private static final String format = "{0,date} {0,time}";
	private MessageFormat formatter;
	private Object[] args = new Object[1];
	private String lineSeparator =
		System.getProperties().getProperty("line.separator");

	public synchronized String format(LogRecord record) {
		String language = GeneralContext.getLocale().getLanguage();
		if("zh".equals(language)) {
			return super.format(record);
		} else {
			return formatEn(record);
		}
	}
	public synchronized String formatEn(LogRecord record) {
		StringBuffer sb = new StringBuffer();
		date.setTime(record.getMillis());
		args[0] = date;
		StringBuffer text = new StringBuffer();
		// The MessageFormat is built on first use and kept for later records.
		if (formatter == null) {
			formatter = new MessageFormat(format);
		}
		formatter.format(args, text, null);
		sb.append(text);
		sb.append(" ");
		// The first line is date and time, then the source class (or the logger name when the
		// class is unknown), then the method when known; the second line is level and message.
		if (record.getSourceClassName() != null) {
			sb.append(record.getSourceClassName());
		} else {
			sb.append(record.getLoggerName());
		}
		if (record.getSourceMethodName() != null) {
			sb.append(" ");
			sb.append(record.getSourceMethodName());
		}
		sb.append(lineSeparator);
		String message = formatMessage(record);
		sb.append(record.getLevel());
		sb.append(": ");
		sb.append(message);
		sb.append(lineSeparator);
		// If printing the stack trace fails, the exception is dropped and the record is returned
		// without the trace.
		if (record.getThrown() != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			} catch (Exception ex) {
			}
		}
		return sb.toString();
	}
}
