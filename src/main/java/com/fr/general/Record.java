package com.fr.general;

/**
 * A kind of log record, stored as rows of one table.
 */
public interface Record {

	/**
	 * The table that rows of this kind of record are stored in.
	 */
	String getTableName();
}
