package com.fr.general;

import com.fr.base.ConfigProvider;
import com.fr.cache.CacheProvider;

/**
 * Where the general layer finds the server's cache and config managers, registered at start.
 */
public class ManagerFactory {

	private static CacheProvider cacheProvider;
	private static ConfigProvider configProvider;

	private ManagerFactory() {
	}

	public static void registerCacheProvider(CacheProvider provider) {
		cacheProvider = provider;
	}

	/**
	 * Null until registerCacheProvider has run; a later registration replaces the earlier
	 * provider.
	 */
	public static CacheProvider getCacheProvider() {
		return cacheProvider;
	}

	public static void registerConfigProvider(ConfigProvider provider) {
		configProvider = provider;
	}

	/**
	 * The registered config, or null before the server starts.
	 */
	public static ConfigProvider getConfigProvider() {
		return configProvider;
	}
}
