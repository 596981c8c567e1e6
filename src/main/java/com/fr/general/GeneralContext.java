/*
 * Static holder of process-wide settings: listener lists for environment change, sign-out, plugin
 * reading and registration status, plus the current locale, a lazily built DefaultValues and the
 * EnvProvider. Callers register listeners with the add methods, and the matching fire methods call
 * them in turn. setLanguage picks the locale from a code or from a resource bundle.
 * getResourceStream reads resources through the provider and returns null when it cannot.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvSignOutListener;
import com.fr.stable.RegStatusChangedListener;
import com.fr.stable.plugin.PluginReadListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class GeneralContext {

	/**
	 * Private, because every member is static.
	 */
	private GeneralContext() {
		
	}
	
	private static ArrayList<EnvChangedListener> envChangeListenerList = new ArrayList<EnvChangedListener>();
	/**
	 * Listeners here run only after every listener in envChangeListenerList during
	 * fireEnvChangeListener.
	 */
	private static List<EnvChangedListener> envChangedListenersLast = new ArrayList<EnvChangedListener>();
	/**
	 * Keyed, so adding a listener again under the same key replaces the earlier one. HashMap gives
	 * no guaranteed firing order.
	 */
	private static Map<String, EnvChangedListener> envWillChangeListenerList = new HashMap<String, EnvChangedListener>();
	private static ArrayList<EnvSignOutListener> envExitListenerList = new ArrayList<EnvSignOutListener>();
	private static List<PluginReadListener> pluginReadListeners = new ArrayList<PluginReadListener>();
	private static List<RegStatusChangedListener> regStatusChangeListenerList = new ArrayList<RegStatusChangedListener>();
	/**
	 * Stays CHINA until setLanguage changes it.
	 */
	private static Locale locale = Locale.CHINA;
	/**
	 * Built on first use by getDefaultValues. resetDefaultValues sets it to null so the next call
	 * builds a new one.
	 */
	private static DefaultValues defaultValues = null;
	private static EnvProvider envProvider = null;

	/**
	 * Env provider, may be null
	 */
	public static EnvProvider getEnvProvider() {
		return GeneralContext.envProvider;
	}

	public static void setEnvProvider(EnvProvider envProvider) {
		GeneralContext.envProvider = envProvider;
	}

	public static void addEnvChangedListener(EnvChangedListener listener) {
		envChangeListenerList.add(listener);
	}
	
	
	public static void addEnvChangedListenerToLast(EnvChangedListener listener){
		envChangedListenersLast.add(listener);
	}

	public static void addEnvSignOutListener(EnvSignOutListener listener) {
		envExitListenerList.add(listener);
	}

	public static void addEnvWillChangedListener(String key,
			EnvChangedListener listener) {
		envWillChangeListenerList.put(key, listener);
	}

	public static void removeEnvWillChangedListener(String key) {
		envWillChangeListenerList.remove(key);
	}

	public static void addPluginReadListener(PluginReadListener listener) {
		pluginReadListeners.add(listener);
	}

	public static void addRegStatusChangedListener(
			RegStatusChangedListener listener) {
		regStatusChangeListenerList.add(listener);
	}

	/**
	 * 注册状态已改变
	 */
	public static void fireRegStatusChangeListener(boolean isRegisted) {
		for (RegStatusChangedListener listener : regStatusChangeListenerList) {
			listener.regStatusChanged(isRegisted);
		}
	}

	/**
	 * 通知插件读取的情况
	 * @param status
	 */
	public static void firePluginReadListener(PluginReadListener.Status status) {
		for (PluginReadListener listener : pluginReadListeners) {
			listener.success(status);
		}
	}

	public static boolean isChineseEnv() {
		// Compares references, so only those constant instances match, not equal Locale objects
		// built elsewhere.
		return getLocale() == Locale.CHINA || getLocale() == Locale.TAIWAN;
	}

	/**
	 * 当环境切换的时候, 会抛出这个事件
	 */
	public static void fireEnvChangeListener() {
		// The size is re-read on each step, so a listener added to this list during firing is also
		// called in the same pass.
		for (int i = 0; i < envChangeListenerList.size(); i++) {
			EnvChangedListener envChangedListener = envChangeListenerList.get(i);
			envChangedListener.envChanged();
		}

		for(EnvChangedListener listener : envChangedListenersLast){
			listener.envChanged();
		}
	}

	/**
	 * 当环境退出的时候, 会抛出这个事件
	 */
	public static void fireEnvSignOutListener() {
		for (int i = 0; i < envExitListenerList.size(); i++) {
			EnvSignOutListener envExitListener = envExitListenerList.get(i);
			envExitListener.envExited();
		}
	}

	/**
	 * 通知所有环境即将切换的监听器
	 */
	public static void fireEnvWillChangeListener() {
		Set<Map.Entry<String, EnvChangedListener>> entry = envWillChangeListenerList
				.entrySet();
		for (Map.Entry<String, EnvChangedListener> o : entry) {
			// Null entries and null listeners are skipped.
			if (o != null && o.getValue() != null) {
				o.getValue().envChanged();
			}
		}

	}

	public static Locale getLocale() {
		return locale;
	}

	/**
	 * 设置语言
	 */
	public static void setLanguage(int language) {
		// Codes 1 to 5 select a fixed locale. Any other code reads the "language" key from the
		// bundle for the default locale.
		switch (language) {
		case 1:
			locale = Locale.CHINA;
			break;
		case 2:
			locale = Locale.US;
			break;
		case 3:
			locale = Locale.JAPAN;
			break;
		case 4:
			locale = Locale.TAIWAN;
			break;
		case 5:
			locale = Locale.KOREA;
			break;
		default:
			// getString throws MissingResourceException if the bundle lacks a key. Example:
			// language "zh" with country "TW" gives TRADITIONAL_CHINESE, "ko" gives KOREA, and any
			// unlisted value such as "fr" gives ENGLISH.
			ResourceBundle bundle = ResourceBundle.getBundle(
					"com/fr/base/core/locale", Locale.getDefault());
			String sysLanguage = bundle.getString("language");
			if ("zh".equals(sysLanguage))
				processChina(bundle);
			else if ("en".equals(sysLanguage))
				locale = Locale.US;
			else if ("jp".equals(sysLanguage))
				locale = Locale.JAPAN;
			else if ("ko".equals(sysLanguage)) {
				locale = Locale.KOREA;
			} else {
				locale = Locale.ENGLISH;
			}
			break;
		}
	}

	private static void processChina(ResourceBundle bundle) {
		String country = bundle.getString("country");
		if ("TW".equals(country)){
			locale = Locale.TRADITIONAL_CHINESE;
		}else{
			locale = Locale.CHINA;
		}
	}

	public static DefaultValues getDefaultValues() {
		if (null == defaultValues) {
			defaultValues = new DefaultValues();
		}
		return defaultValues;
	}

	public static void resetDefaultValues() {
		defaultValues = null;
	}

	/**
	 * 根据路径读取资源文件的InputStream
	 *
	 * @param resourcePath
	 */
	public static InputStream getResourceStream(String resourcePath) {
		return getResourceStream(resourcePath, true);
	}

	/**
	 * Returns null when no provider is set or readResource throws, so callers must handle null.
	 * The flag only controls whether a non-null load is logged; the stream is not closed here.
	 */
	public static InputStream getResourceStream(String resourcePath, boolean immediatelyRelease) {
		EnvProvider provider = getEnvProvider();
		if (provider != null) {
			try {
				InputStream resourceStream = provider.readResource(resourcePath);
				if (immediatelyRelease && resourceStream != null) {
					FRLogger.getLogger().info(Inter.getLocText("FR-Base-Load_Resource_File") + ":\"" + resourcePath + "\".");
				}
				return resourceStream;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get app name of current env holding
	 * @return String
	 */
	public static String getCurrentAppNameOfEnv() {
		// setEnvProvider must have been called first, because the provider is used without a null
		// check.
		return GeneralContext.getEnvProvider().getAppName();
	}
}
