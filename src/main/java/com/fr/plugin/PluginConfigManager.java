/*
 * Keeps the set of installed plugin node names as a shared provider that is stored as XML.
 * getProviderInstance builds it lazily. isClusterMember chooses by cluster state: a local
 * instance, which the leader also registers as an RPC skeleton, or an RPC proxy to the main
 * service. Only a local instance then reads the given stream. A listener registered when the class
 * loads clears the singleton on environment change, so the next call rebuilds it. pushNewPlugin
 * and removePlugin edit the set, and syncPluginConfig hands the shared instance to the current Env
 * for writing.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class PluginConfigManager extends XMLFileManager implements PluginConfigManagerProvider {

	private static final String XML_TAG = "PluginConfigManager";
	private static final String XML_TAG_PLUGINS = "installedPlugins";
	private static final String XML_TAG_PLUGIN_NODE = "p";

	/**
	 * Held in a HashSet, so a repeated name is kept once and names are written in no fixed order.
	 */
	private Set<String> pluginWrappers;

	static {
		// Registered in a static initializer, so it is added once per class load.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				PluginConfigManager.envChanged();
			}
		});
	}

	private static PluginConfigManagerProvider manager = null;

	public static synchronized PluginConfigManagerProvider getProviderInstance() {
		return getProviderInstance(null);
	}
	
	/**
	 * The stream is read only when the singleton is built; later calls return the existing
	 * instance and ignore input. A read failure is logged and the instance is still returned.
	 */
	public static synchronized PluginConfigManagerProvider getProviderInstance(InputStream input) {
		if (manager == null) {
			if (isClusterMember()) {
				return manager;
			}
			try {
				manager.readFromInputStream(input);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return manager;
	}

	/**
	 * Always assigns manager as a side effect. It returns true only for MEMBER, whose proxy must
	 * skip the local stream read.
	 */
	private static synchronized boolean isClusterMember() {
		switch (BaseClusterHelper.getClusterState()) {
			case LEADER:
				manager = new PluginConfigManager();
				// The leader exposes its local instance so that members' proxies reach it.
				RPC.registerSkeleton(manager);
				return false;
			case MEMBER:
				String ip = BaseClusterHelper.getMainServiceIP();
				manager = (PluginConfigManagerProvider) RPC.getProxy(PluginConfigManager.class, ip);
				return true;
			default:
				manager = new PluginConfigManager();
				return false;

		}
	}

	/**
	 * Dropping the reference makes the next getProviderInstance call rebuild it for the new
	 * environment.
	 */
	private static synchronized void envChanged() {
		manager = null;
	}
	
	@Override
	public void readFromInputStream(InputStream input) throws Exception {
		if (input == null) {
			return;
		}
		// Parses into the shared manager instance rather than into this object.
		XMLTools.readInputStreamXML(manager, input);
	}

	public PluginConfigManager() {
		pluginWrappers = new HashSet<String>();
	}

	@Override
	public String[] getInstalledPluginWrapper() {
		// Returns a fresh array each call, in the set's iteration order.
		return pluginWrappers.toArray(new String[pluginWrappers.size()]);
	}

	/**
	 * 插件安装的时候调用
	 */
	@Override
	public void pushNewPlugin(Plugin plugin) {
		if (plugin == null) {
			return;
		}
		// Adding a name already present changes nothing.
		pluginWrappers.add(plugin.getNodeName());
	}

	/**
	 * 插件卸载的时候调用
	 */
	@Override
	public void removePlugin(Plugin plugin) {
		if (plugin == null) {
			return;
		}
		pluginWrappers.remove(plugin.getNodeName());
	}

	@Override
	public void syncPluginConfig() {
		Env env = FRContext.getCurrentEnv();
		if (env == null) {
			return;
		}
		try {
			// Writes the shared instance under the resource name "plugins". A missing Env skips
			// the write, and a failure is logged rather than thrown.
			env.writeResource(manager, "plugins");
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Each p child's text is added to the existing set, so reading merges with names already
		// held.
		if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), XML_TAG_PLUGIN_NODE)) {
			pluginWrappers.add(reader.getElementValue());
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writeInstalledPlugins(writer);
		writer.end();

	}

	private void writeInstalledPlugins(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG_PLUGINS);
		for (String nodeName : pluginWrappers) {
			// For the names {a, b} this gives a PluginConfigManager root holding installedPlugins
			// with two p elements whose text is a and b.
			writer.startTAG(XML_TAG_PLUGIN_NODE).textNode(nodeName).end();
		}
		writer.end();
	}

    public String fileName() {
        return "pluginconfig.xml";
    }
}
