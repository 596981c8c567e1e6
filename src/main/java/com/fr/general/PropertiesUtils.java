package com.fr.general;

import java.io.InputStream;
import java.util.Properties;

/**
 * Properties files of the env's resources folder (e.g. sequence.properties: table name
 * + ".increaseKey" to its self-increasing key column).
 */
public class PropertiesUtils {

	private static Properties sequenceProperties;

	private PropertiesUtils() {
	}

	/**
	 * The properties of resources/name.properties of the env; empty when there is no such file.
	 */
	public static Properties getProperties(String name) {
		Properties properties = new Properties();
		try {
			EnvProvider provider = GeneralContext.getEnvProvider();
			// Without an env provider the stream stays null and an empty Properties is returned.
			InputStream in = provider == null ? null : provider.readBean(name + ".properties", "resources");
			if (in != null) {
				try {
					properties.load(in);
				} finally {
					// Closed even when load fails. Any failure is swallowed and leaves whatever
					// had been loaded.
					in.close();
				}
			}
		} catch (Exception e) {
			// no such file: no properties.
		}
		return properties;
	}

	/**
	 * Reads sequence.properties, once.
	 */
	public static synchronized void initSequenceProperties() {
		// Read at most once per run. Later changes to the file are not seen, and a missing file is
		// kept as empty.
		if (sequenceProperties == null) {
			sequenceProperties = getProperties("sequence");
		}
	}

	public static synchronized Properties getSequenceProperties() {
		initSequenceProperties();
		return sequenceProperties;
	}
}
