package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Defaults of the server for showing values, as GeneralContext.getDefaultValues() gives them.
 */
public class DefaultValues {

	/**
	 * The format dates are written in, "yyyy-MM-dd HH:mm:ss"; a new one each call, as formats
	 * are not thread-safe.
	 */
	public DateFormat getDateTimeFormat() {
		// Uses the server's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
