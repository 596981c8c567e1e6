/*
 * Holds the log-cleaning settings (an interval in days, an auto-clean switch and the last clean
 * time) and moves them to and from XML as the attributes isStart, rate and lastTime of one
 * FRLogCleanAttr tag. readXML also accepts a ServerLogCleanRate element whose text names a rate.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class FRLogCleanAttr implements XMLable, Serializable {
	public static final String XML_TAG = "FRLogCleanAttr";
	/**
	 * Defaults to 90 days, the THREE_MONTHS rate, which is also used when the XML rate attribute
	 * is missing.
	 */
	private int frLogCleanRate = FRLogCleanRate.THREE_MONTHS.getRate();
	private boolean isAutoClean = true;
	private long lastCleanTime;

	public FRLogCleanAttr() {

	}

	public FRLogCleanAttr(long lastCleanTime) {
		this.lastCleanTime = lastCleanTime;
	}

	public FRLogCleanAttr(int frLogCleanRate, boolean isAutoClean, long lastCleanTime) {
		this.frLogCleanRate = frLogCleanRate;
		this.isAutoClean = isAutoClean;
		this.lastCleanTime = lastCleanTime;
	}

	public long getLastCleanTime() {
		return lastCleanTime;
	}

	public void setLastCleanTime(long lastCleanTime) {
		this.lastCleanTime = lastCleanTime;
	}

	public int getFrLogCleanRate() {
		return frLogCleanRate;
	}

	public void setFrLogCleanRate(int frLogCleanRate) {
		this.frLogCleanRate = frLogCleanRate;
	}

	public boolean isAutoClean() {
		return isAutoClean;
	}

	public void setAutoClean(boolean autoClean) {
		isAutoClean = autoClean;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Only child nodes are read; missing attributes fall back to auto-clean on, 90 days and a
		// last time of 0.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if("ServerLogCleanRate".equals(tagName)){
				readServerLogCleanRate(reader);
			}
			if (FRLogCleanAttr.XML_TAG.equals(tagName)) {
				isAutoClean = reader.getAttrAsBoolean("isStart", true);
				frLogCleanRate = reader.getAttrAsInt("rate", FRLogCleanRate.THREE_MONTHS.getRate());
				lastCleanTime = reader.getAttrAsLong("lastTime", 0);
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(FRLogCleanAttr.XML_TAG);
		writer.attr("isStart", isAutoClean);
		writer.attr("rate", frLogCleanRate);
		writer.attr("lastTime", lastCleanTime);
		writer.end();
	}


	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	private void readServerLogCleanRate(XMLableReader reader) {
		String rate = "";
		// A null element value leaves the rate unchanged; a name such as ONEWEEK becomes 7, while
		// a name matching no constant makes getByName throw from Enum.valueOf.
		if ((rate = reader.getElementValue()) != null) {
        	setFrLogCleanRate(FRLogCleanRate.getByName(rate).getRate());
		}
	}
}
