package com.fr.general;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The id of the project this program serves, that a project licence of a plugin names: made from
 * the web application's name and its env folder.
 */
public class AppContentGenerator {

	private AppContentGenerator() {
	}

	/**
	 * The project id, null when no env is set.
	 */
	public static String generateAppContent() {
		EnvProvider env = GeneralContext.getEnvProvider();
		if (env == null) {
			return null;
		}
		try {
			// A name-based (MD5) UUID: the same app name and env path always give the same id.
			return UUID.nameUUIDFromBytes((env.getAppName() + "|" + env.getPath()).getBytes("UTF-8")).toString();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached in practice.
			return null;
		}
	}
}
