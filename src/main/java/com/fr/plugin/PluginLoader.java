/*
 * Finds installed plugins and keeps them in one lazily built shared loader. init builds the loader
 * and reads plugin.xml folders from the install home, then from the current environment, where it
 * checks validity, jar expiry and licenses and defers some folders for readPluginsWaitForRead.
 * Plugins are split into visible and hidden sets, and each one is pushed to PluginConfigManager
 * when it is added. Static listeners rebuild the loader when the environment or the registration
 * changes, and sync the plugin configuration after each read event.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.dependence.PluginDependence;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.RegStatusChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.plugin.PluginReadListener;
import com.fr.stable.plugin.event.PluginChangeTransponder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ResourceHelper;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 插件加载器，从安装目录和当前环境读取插件
 * 
 */
public class PluginLoader implements XMLWriter,XMLReadable {

	static{
		// 环境监听器，每次切换环境，初始化.
		GeneralContext.addEnvChangedListenerToLast(new EnvChangedListener() {
			public void envChanged(){
				// Registered to run last among the environment listeners, so a new environment
				// triggers a full rebuild.
				foreInit();
			}
		});

		// 注册或者解注册时的初始化
		GeneralContext.addRegStatusChangedListener(new RegStatusChangedListener() {
			public void regStatusChanged(boolean success) {
				foreInit();
			}
		});

		GeneralContext.addPluginReadListener(new PluginReadListener(){

			@Override
			public void success(PluginReadListener.Status status) {
				// Fires after both the NORMAL read and the LAZY read, so the plugin configuration
				// is synced after each read.
				PluginConfigManager.getProviderInstance().syncPluginConfig();;
			}
		});
	}
	
	
	/**
	 * Stays null until the first getLoader or init, and destroy sets it back to null.
	 */
	private static PluginLoader loader = null;

	public static synchronized PluginLoader getLoader() {
		init();
		return loader;
	}
	
	public static synchronized void init() {
		//懒加载
		if (loader == null) {
			loader = new PluginLoader();
			try {
				loader.readPlugins();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}

	public static synchronized void foreInit() {
		// Clears plugin-specific listeners and drops the old loader, rebuilds it at once, then
		// clears the JavaScript cache so scripts from the old plugin set are not served.
		destroy();
		init();
		ResourceHelper.clearAllJsCache();
	}

	private static void destroy() {
		beforeDestroy();
		loader = null;
	}

	private static void beforeDestroy() {
		PluginChangeTransponder.getInstance().clearSpecificPluginListener();
	}
	
	public void readPluginsWaitForRead() {
		synchronized (this) {
			Env currentEnv = FRContext.getCurrentEnv();
			
			if (currentEnv == null) {
				return;
			}
			// Reads the shared loader's deferred set, which is not emptied here, so each call
			// reads every deferred folder again.
			Iterator<String> it = loader.pluginsFoldersWaitForRead.iterator();

			String name;
			InputStream inputStream;
			while (it.hasNext()) {
				name = it.next();
				inputStream = null;
				try {
					inputStream = currentEnv.readBean("plugin.xml", StableUtils.pathJoin("plugins", name));
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}

				if (inputStream != null) {
					Plugin plugin = new Plugin(name);
					try {
						XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(inputStream));
						// The license comes from "<id>.lic" in the plugin's folder. A failure in
						// either step is logged and the plugin is still added.
						PluginManagerHelper.checkLic(plugin,
								currentEnv.readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", name)));
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
					addPlugin(plugin);
				}
			}
			
			// A LAZY event tells listeners that the deferred plugins have been read.
			GeneralContext.firePluginReadListener(PluginReadListener.Status.LAZY);
		}
	}

	private Set<Plugin> plugins = new HashSet<Plugin>();

	private Set<String> pluginsFoldersWaitForRead = new HashSet<String>();//将要read的plugin的文件名
	
	private Set<Plugin> hiddenPlugins = new HashSet<Plugin>();

    public void addRemotePlugin(Plugin plugin) {
        addPlugin(plugin);
    }

	private void addPlugin(Plugin plugin) {
        // Hidden plugins are kept apart, so getInstalled and getPluginById skip them; findPlugin
        // searches both sets.
        if(!plugin.isHidden()) {
            plugins.add(plugin);
        } else {
            hiddenPlugins.add(plugin);
        }
        PluginConfigManager.getProviderInstance().pushNewPlugin(plugin);
        // installed: its move-after-install files go where they name (a file already there stays)
        plugin.moveEmbFile(new File(FRContext.getCurrentEnv().getPluginFilePath(plugin)));
    }

	private void readPlugins() throws Exception {
		//先读安装目录，后读环境目录.
		readFromInstallHome();
		Env currentEnv = FRContext.getCurrentEnv();
		// Without an environment only install-home plugins are read, and no NORMAL event fires.
		if(currentEnv == null) return;
		
		readFromEnv();
		//所有的普通插件读取完毕，在这里触发一个事件
		GeneralContext.firePluginReadListener(PluginReadListener.Status.NORMAL);
	}

	private void readFromInstallHome() throws Exception {
		String installHome = StableUtils.getInstallHome();
		// An install home of "." is treated as not set.
		if (".".equals(installHome)){
			return;
		}
		File fatherFolder = new File(StableUtils.pathJoin(installHome, "plugins"));
		File[] children = fatherFolder.listFiles();
		if (children == null) {
			return;
		}
		
		FileInputStream fis = null;
		for (File file : children) {
			if (file.isDirectory()) {
				File xmlFile = new File(StableUtils.pathJoin(file.getAbsolutePath(), "plugin.xml"));
				if (xmlFile.exists()) {
					fis = new FileInputStream(xmlFile);
					Plugin plugin = new Plugin(file.getName());
					// Install-home plugin.xml is read without decryption, gets no license check,
					// and an expired jar is only logged.
					XMLTools.readInputStreamXML(plugin, fis);
					if(plugin.checkIfJarExpired()) {
						FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
					}
					addPlugin(plugin); 
				}
			}
		}
	}

	/*
	 * 从环境读取插件
	 */
	private void readFromEnv() throws Exception {
		Env currentEnv = FRContext.getCurrentEnv();
		FileNode[] fatherNodes = currentEnv.listFile("plugins");
        Set<PluginDependence> dependenceSet = new HashSet<PluginDependence>();
		for (FileNode fn : fatherNodes) {
			if (fn.isDirectory()) {
				InputStream inputStream = currentEnv.readBean("plugin.xml", StableUtils.pathJoin("plugins", fn.getName()));
				if (inputStream != null) {
					Plugin plugin = new Plugin(fn.getName());
					// Its folder joins the class path first, so the extensions read next can load.
					plugin.start(currentEnv);
					try {
						XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(inputStream));
					} catch (SAXException e) {
						// Read as nothing, so it is left out below as damaged.
						FRLogger.getLogger().error(e.getMessage(), e);
					}
					// An invalid plugin is reported as damaged and is not added at all.
					if (!plugin.isValidate()) {
						PluginMessage.jarDamage(fn.getName());
						continue;
					}
					// An expired jar skips license registration, but the plugin is still
					// added to the list.
					if (plugin.checkIfJarExpired()) {
						FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
					} else {
						currentEnv.checkAndRegisterLic(fn, plugin);
                        if (plugin.isWaitForRead()) {
                            // A deferred folder is recorded by name for readPluginsWaitForRead,
                            // while the plugin itself is still added now.
                            pluginsFoldersWaitForRead.add(fn.getName());
                            
                        }
                        PluginDependence dependence = plugin.getDependence();
                        if(dependence != null) {
                            dependenceSet.add(dependence);
                        }
					}
                    addPlugin(plugin);
				}
			}
		}
        
		//读授权
		currentEnv.readPluginLicenses();

        //分析依赖关系
        this.analyDependence(dependenceSet);
	}

    /**
     * 分析依赖关系
     * @param  dependenceSet 需要出析的依赖集。
     */
    private void analyDependence(Set<PluginDependence> dependenceSet) {
        Iterator<PluginDependence> depIt = dependenceSet.iterator();
        while(depIt.hasNext()) {
            PluginDependence dependence = depIt.next();
            // Each distinct dependence checks that what it depends on exists.
            dependence.checkDependExist();
        }
    }

    public void checkAndRegisterLic(FileNode fileNode, Plugin plugin) throws Exception{
		Env env = FRContext.getCurrentEnv();
        // Reads "<id>.lic" from the plugin's folder in the current environment and passes it with
        // the plugin to PluginManagerHelper.checkLic.
        PluginManagerHelper.checkLic(plugin, env.readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", fileNode.getName())));
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * 返回已安装的插件
	 * 
	 * @return 已安装的插件
	 */
	public Plugin[] getInstalled() {
		return plugins.toArray(new Plugin[plugins.size()]);
	}
	
	public boolean isInstalled(Plugin plugin){
		return plugins.contains(plugin);
	}

	public Plugin getPluginById(String id) {
		for (Plugin plugin : plugins) {
			// A linear search over visible plugins that returns the first match, or null when none
			// match.
			if (ComparatorUtils.equals(plugin.getId(), id)) {
				return plugin;
			}
		}
		return null;
	}

	/**
	 * 返回当前所有已安装插件的信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String pluginsToString() throws Exception {
		JSONArray jsonArr = new JSONArray();
		for (Plugin plugin : plugins) {
			JSONObject jo = new JSONObject();
			jo.put("id", plugin.getId());
			jo.put("version", plugin.getVersion());
			jsonArr.put(jo);
		}
		return jsonArr.toString();
	}

	public void deletePlugin(Plugin plugin) {
		// Only the visible set is searched for removal here; the configuration entry is then
		// removed and synced.
		this.plugins.remove(plugin);
		PluginConfigManager.getProviderInstance().removePlugin(plugin);
        PluginConfigManager.getProviderInstance().syncPluginConfig();
	}

	/**
	 * 同时寻找已安装的可见和不可见插件
	 * @param pluginId 插件的Id
	 * @return 返回插件。
	 */
	public Plugin findPlugin(String pluginId) {
		Plugin plugin = getPluginById(pluginId);
		if(plugin == null) {
			plugin = getHiddenPluginById(pluginId);
		}
		return plugin;
	}

	/**
	 * 返回已隐藏的插件
	 * @param id 查找的id.
	 * @return 已安装的插件
	 */
	private Plugin getHiddenPluginById(String id) {
		for (Plugin plugin : hiddenPlugins) {
			if (ComparatorUtils.equals(plugin.getId(), id)) {
				return plugin;
			}
		}
		return null;
	}
}
