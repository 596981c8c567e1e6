package com.fr.plugin;

import com.fr.stable.fun.Level;

/**
 * Extension point for code a plugin runs before uninstall, marked by MARK_STRING with
 * CURRENT_LEVEL as its level.
 */
public interface PluginPreUninstall extends Level {
	public static final String MARK_STRING = "pre-uninstall";
    public static final int CURRENT_LEVEL = 1;

	void executePreUninstall();
}
