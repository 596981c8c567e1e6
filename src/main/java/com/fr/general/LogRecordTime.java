/*
 * Pairs a timestamp with a java.util.logging LogRecord and round-trips the date and message
 * through one "Attributes" child element.
 */
package com.fr.general;

import com.fr.stable.xml.LogRecordTimeProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 记录时间和INFO信息
 */
public class LogRecordTime implements XMLReadable,XMLWriter, LogRecordTimeProvider{
	public static final String XML_TAG="LogRecord";
	public static final String ARRAY_XML_TAG="LogRecords";
	private Date date;
	private LogRecord logRecord;
	
	public LogRecordTime() {
		this.date = new Date();
		// A default instance holds the current time and an INFO record with an empty message.
		this.logRecord = new LogRecord(Level.INFO, "");
	}

	public LogRecordTime(Date date, LogRecord logRecord) {
		this.date = date;
		this.logRecord = logRecord;
	}
	
	@Override
    public Date getDate() {
		return date;
	}
	
	@Override
    public LogRecord getLogRecord() {
		return logRecord;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Only a child node named "Attributes" is read; an absent attribute leaves its field
		// unchanged.
		if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		if ("Attributes".equals(tagName)) {
    			String attrValue = null;
    			if ((attrValue = reader.getAttrAsString("date", null)) != null) {
    				// Parses the text written by DateUtils.getDate2LStr, so the two date formats
    				// must stay compatible.
    				date = DateUtils.string2Date(attrValue,false);
    			}
    			if ((attrValue = reader.getAttrAsString("logMessage", null)) != null) {
    				logRecord.setMessage(attrValue);
    			}
			}
		}
	}
	
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Only the date and message are written; the record's level and other fields are not
		// stored.
		writer.startTAG("Attributes")
			.attr("date",DateUtils.getDate2LStr(date))
			.attr("logMessage",logRecord.getMessage())
			.end();
	}
	
}
