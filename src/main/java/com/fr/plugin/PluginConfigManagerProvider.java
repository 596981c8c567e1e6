/*
 * Contract for the installed-plugin registry: list, add, remove and persist plugin node names,
 * whether locally or through an RPC proxy.
 */
package com.fr.plugin;

import com.fr.stable.file.XMLFileManagerProvider;

public interface PluginConfigManagerProvider extends XMLFileManagerProvider{

	public String[] getInstalledPluginWrapper();
	
	public void pushNewPlugin(Plugin plugin);
	
	public void removePlugin(Plugin plugin);
	
	public void syncPluginConfig();
	
}
