/*
 * Empty abstract base for PluginPreUninstall implementations, marked as API level 1.
 */
package com.fr.plugin;

import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractPluginBeforeUninstall implements PluginPreUninstall {
	
}
