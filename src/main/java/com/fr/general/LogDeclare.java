package com.fr.general;

/**
 * One entry of the per-thread declare stack kept by FRLogManager: says what the thread is doing,
 * so an error logged meanwhile can name it.
 */
public abstract class LogDeclare {

	/**
	 * 0 execute, 1 export, 3 web write, 4 resource read, 5 resource write.
	 */
	public abstract short getDeclareType();

	/**
	 * Subclasses append only their own description; getDeclareContent hands each call a fresh
	 * buffer, so nothing carries over between calls.
	 */
	protected abstract void appendContent(StringBuffer result);

	/**
	 * The text put before the message of an error logged under this declare.
	 */
	public String getDeclareContent() {
		StringBuffer result = new StringBuffer();
		appendContent(result);
		return result.toString();
	}

	/**
	 * The text recorded with an error as the declare's info.
	 */
	public String getDeclareInfo() {
		return getDeclareContent();
	}

	/**
	 * Declares that collect the SQL run under them override this; others ignore it.
	 */
	public void appendSqlInfo(String sqlText) {
	}

	/**
	 * Empty unless a subclass that collects SQL overrides it.
	 */
	public String getSqlInfo() {
		return "";
	}
}
