package com.fr.general;

import java.util.logging.Level;

/**
 * Log levels of the server logger: DEBUG below INFO, ERROR between WARNING and SEVERE. INFO and
 * SEVERE are the java.util.logging ones.
 */
public class FRLogLevel extends Level {

	private static final long serialVersionUID = 1L;

	/**
	 * 500 is the value of FINE, so a logger set to FINE lets DEBUG through.
	 */
	public static final Level DEBUG = new FRLogLevel("DEBUG", 500);

	/**
	 * 950 lies between WARNING (900) and SEVERE (1000).
	 */
	public static final Level ERROR = new FRLogLevel("ERROR", 950);

	protected FRLogLevel(String name, int value) {
		super(name, value);
	}
}
