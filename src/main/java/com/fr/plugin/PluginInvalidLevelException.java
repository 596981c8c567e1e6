/*
 * Unchecked error for a plugin needing a newer API level; the two-argument form appends a
 * localized notice and the required version to the name.
 */
package com.fr.plugin;

import com.fr.general.Inter;

public class PluginInvalidLevelException extends RuntimeException {
	public PluginInvalidLevelException(String name, int version) {
		this(name + Inter.getLocText("FR-Plugin_API-Need-Update") + version);
	}

	public PluginInvalidLevelException(String s) {
		super(s);
	}
}
