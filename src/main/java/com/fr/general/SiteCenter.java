/*
 * Maps link kinds to URLs fetched as one JSON object from a list of remote sources, loaded on a
 * background thread. The single instance starts loading when created. Lookups first let any plugin
 * SiteTransformer that matches the key answer, then read the loaded map. A lookup made before
 * loading succeeds starts another load and returns whatever is present, so the two-argument form
 * substitutes a default.
 */
package com.fr.general;

import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.SiteTransformer;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteCenter {
	/**
	 * Timeout in milliseconds applied to each source request.
	 */
	private static int TIME_OUT = 5 * 1000;
	/**
	 * Sources are tried in order; the first one to give a non-blank response supplies the map.
	 */
	private static final String[] SITE_SOURCE = new String[]{
			"http://support.vendor.example/site",
			"http://support.vendor.example:54321/site"
	};

	private static SiteCenter ourInstance;

	/**
	 * Concurrent map because the loader thread writes while caller threads read.
	 */
	private Map<String, String> map = new ConcurrentHashMap<String, String>();
	/**
	 * Volatile so callers see the flag the loader thread sets.
	 */
	private volatile boolean loadSuccess = false;

	public static SiteCenter getInstance() {
		if (ourInstance != null) {
			return ourInstance;
		}
		synchronized (SiteCenter.class) {
			if (ourInstance == null) {
				ourInstance = new SiteCenter();
			}
		}
		return ourInstance;
	}

	private SiteCenter() {
		// Loading runs asynchronously, so the first getInstance returns before the map is filled.
		prepare();
	}

	private void prepare() {
		if (loadSuccess) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				loadConfig();
			}
		};
		thread.start();
	}

	private void loadConfig() {
		for (String site : SITE_SOURCE) {
			HttpClient client = null;
			try {
				// The request carries the build number and branch as query parameters.
				client = new HttpClient(site + "?build=" + GeneralUtils.readBuildNO() + ProductConstants.BRANCH.toHttpQuery());
				client.setTimeout(TIME_OUT);
				client.asGet();

				// A source that is not alive or returns blank content is skipped without logging.
				if (client.isServerAlive()) {
					String content = IOUtils.inputStream2String(client.getResponseStream(), "UTF-8");
					if (StringUtils.isNotBlank(content)) {
						JSONObject jo = new JSONObject(content);
						Iterator iterator = jo.keys();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							map.put(key, jo.optString(key));
						}
						// Set only after every key is stored, then the remaining sources are not
						// tried.
						loadSuccess = true;
						return;
					}
				}

			} catch (IOException | JSONException e) {
				// IOException and JSONException are logged with the source and the next source is
				// tried.
				FRLogger.getLogger().error("Cannot connect to site server:" + site);
			}
		}
	}

	public String acquireUrlByKind(String key, String defaultUrl) {
		String url = acquireUrlByKind(key);
		// A null or empty URL falls back to the caller's default.
		if (StringUtils.isEmpty(url)) {//读取不到时使用默认地址
			return defaultUrl;
		}

		return url;
	}

	public String acquireUrlByKind(String key) {
		ExtraClassManagerProvider pluginManager = StableFactory.getExtraClassManager();
		if (pluginManager != null) {
			for (SiteTransformer transformer : pluginManager.<SiteTransformer>getArray("SiteTransformer")) {
				// The first matching transformer answers and the remote map is never consulted for
				// that key.
				if (transformer.match(key)) {
					return transformer.transform(key);
				}
			}
		}

		if (!loadSuccess) {
			// Every lookup made while loading has not succeeded starts another loading thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					loadConfig();
				}
			};
			thread.start();
		}
		// May be null while loading is still pending or after every source failed.
		return map.get(key);
	}

}
