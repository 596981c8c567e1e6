package com.fr.general;

import java.util.Map;

/**
 * One operation being logged (a template run, a session): names it in error records and gives
 * the values recorded with it (ip, username, userrole, browser).
 */
public interface LogDuration {

	/**
	 * The name error records of this operation are filed under, e.g. the template name.
	 */
	String getDurationPrefix();

	/**
	 * Column name to value of what is recorded with each record of this operation.
	 */
	Map durationParameters();
}
