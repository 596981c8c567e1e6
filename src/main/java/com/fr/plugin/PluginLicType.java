/*
 * License kinds keyed by their text form. parse returns the kind whose text equals the input,
 * falling back to MACHINE for unknown or null text.
 */
package com.fr.plugin;

import com.fr.general.ComparatorUtils;

public enum PluginLicType {
	MACHINE("machine"), LIC_LOCK("licLock"), PROJECT("project")
	;

	private String context;

	PluginLicType(String context) {
		this.context = context;
	}

	public static PluginLicType parse(String licType) {
		PluginLicType[] types = values();
		for (PluginLicType type : types) {
			if (ComparatorUtils.equals(type.context, licType)) return type;
		}

		return MACHINE;
	}
}
