/*
 * Holds the resource bundles loaded for one locale and looks keys up across them, building and
 * caching each bundle's key set on its first lookup.
 */
package com.fr.general;

import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class LocalePackage {

	/**
	 * A null value means the bundle's key set has not been built yet.
	 */
	private Map<ResourceBundle, Set<String>> map = new HashMap<ResourceBundle, Set<String>>();

	public void addResourceBundle(Locale locale, String fileLocale) {
		// Uses ExtClasspathLoader's loader so bundles on the extra classpath are found;
		// ResourceBundle.getBundle throws MissingResourceException when no family matches.
		ResourceBundle belleviewStringBundle = ResourceBundle.getBundle(fileLocale, locale, ExtClasspathLoader.getClassLoader());
		// Putting null resets any cached key set for that bundle instance.
		map.put(belleviewStringBundle, null);
	}

	public Set<ResourceBundle> getKindsOfResourceBundle() {
		return Collections.unmodifiableSet(map.keySet());
	}

	public String getLocText(String key) {
		// HashMap order is unspecified, so when two bundles define a key, which one answers is not
		// fixed; empty values are skipped.
		for (ResourceBundle bundle : map.keySet()) {
			Set set = map.get(bundle);
			if (set == null) {
				set = handleKeySet(bundle);
				// Replacing the value of an existing key is not a structural change, so the keySet
				// iteration continues.
				map.put(bundle, set);
			}
			if (set.contains(key)) {
				String rtn = bundle.getString(key);
				if (StringUtils.isNotEmpty(rtn)) {
					return rtn;
				}
			}
		}

		return key;
	}

	public Set<String> handleKeySet(ResourceBundle bundle){
		Set<String> set = new HashSet<String>();
		// ResourceBundle.getKeys also yields the parent bundles' keys.
		for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
			set.add((String) keys.nextElement());
		}

		return set;
	}
}
