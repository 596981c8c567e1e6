/*
 * Logs localized error messages for a plugin version mismatch and for damaged plugin jars, each
 * followed by a colon and the given plugin text.
 */
package com.fr.plugin;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * 插件版本不匹配
 *
 */
public class PluginMessage {

	public static void remindUpdate(String localPlugins) {
		FRLogger.getLogger().error(Inter.getLocText("FR-Basic_Plugin_Version_Warning")+":"+localPlugins);
	}

	public static void jarDamage(String plugins) {
		FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Plugin_Is_Damaged")+":"+plugins);
	}
}
