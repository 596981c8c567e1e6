/*
 * Resolves localized text for a key from two per-locale stores: predefined packages built from
 * classpath bundle families, and custom bundles read from the environment as
 * fr_<locale>.properties. The core family, each started module's locale files and plugin-supplied
 * names go into the predefined store. A lookup first normalizes the locale. It then loads any
 * missing store under the Inter.class lock and prefers the custom bundle's value, falling back to
 * the package. Static setup registers the supported locales, clears both stores on servlet stop
 * and preloads the current locale. It also calls loadLanguageFromEnv on every environment change,
 * which only reads a locale not yet recorded.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.core.LocaleProvider;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

@SuppressWarnings("UnusedDeclaration")
public class Inter  implements LocaleProvider {

	/**
	 * The synchronized wrapper guards single calls only; every get-then-put on it runs inside a
	 * synchronized method or the Inter.class block.
	 */
	private static Map<Locale, LocalePackage> predefinedPackageMap = Collections.synchronizedMap(new HashMap<Locale, LocalePackage>());
	/**
	 * A key mapped to null records a failed or unusable read, so containsKey stays true and that
	 * locale is not read again until the map is cleared.
	 */
	private static Map<Locale, ResourceBundle> customMap = Collections.synchronizedMap(new HashMap<Locale, ResourceBundle>());

	/**
	 * Maps each supported locale to a text key name; LinkedHashMap keeps the insertion order for
	 * callers of getSupportLocaleMap.
	 */
	private static Map<Locale, String> supportLocaleMap = new LinkedHashMap<Locale, String>();

	static {
		supportLocaleMap.put(Locale.SIMPLIFIED_CHINESE, "Simplified_Chinese_Language");
		supportLocaleMap.put(Locale.ENGLISH, "English_Language");
		supportLocaleMap.put(Locale.JAPAN, "Japanese_Language");
		supportLocaleMap.put(Locale.TRADITIONAL_CHINESE, "Traditional_Chinese_Language");
		supportLocaleMap.put(Locale.KOREA, "Korea_Language");

		// Clearing both caches on servlet stop makes the next getLocText reload them from scratch.
		ServletContext.addServletContextListener(new ServletContextAdapter() {
			@Override
			public void onServletStop() {
				predefinedPackageMap.clear();
				customMap.clear();
			}
		});

		// Adds only the core bundle family for the startup locale; once the locale is a key in
		// predefinedPackageMap, getLocText will not load module files for it.
		loadLocaleFileInProject();
		loadLanguageFromEnv();
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				loadLanguageFromEnv();
			}
		});
	}

	public static Map<Locale, String> getSupportLocaleMap() {
		return Collections.unmodifiableMap(supportLocaleMap);
	}

    public static Map<Locale, LocalePackage> getPredefinedPackageMap() {
        return Collections.unmodifiableMap(predefinedPackageMap);
    }

	/**
	 * 得到自定义的国际化文件.
	 */
	public static ResourceBundle getCustomResourceBundle(Locale locale) {
		ResourceBundle bundle = customMap.get(locale);
		if (bundle == null) {
			// Falls back to the US custom bundle, and returns null when neither locale has a
			// readable bundle.
			bundle = customMap.get(Locale.US);
		}
		return bundle;
	}

	/**
	 * Synchronized so the get-or-create of the package is atomic; each call adds one more bundle
	 * to that locale's package.
	 */
	public static synchronized void loadLocaleFile(Locale locale, String fileLocale) {
		// 添加新ResourceBundle
		LocalePackage localePkg = predefinedPackageMap.get(locale);
		if (localePkg == null) {
			localePkg = new LocalePackage();
			predefinedPackageMap.put(locale, localePkg);
		}
		localePkg.addResourceBundle(locale, fileLocale);
	}

	private static void loadLocaleFileInProject() {
		loadLocaleFile(GeneralContext.getLocale(), "com/fr/general/locale/fr");
	}

	// 批量添加modulelocale
	public static void loadLocaleFileInProject(Locale locale) {
		// Adds each started module's locale files, then the core family, all into the one package
		// for the given locale.
		Iterator<String> iterator = ModuleContext.iteratorForStartedModule();
		while (iterator.hasNext()) {
			String moduleName = iterator.next();
			String[] files = ModuleContext.getModule(moduleName).getLocaleFile();

			for (String file : files) {
				loadLocaleFile(locale, file);
			}
		}

		loadLocaleFile(locale, "com/fr/general/locale/fr");
	}

	private static void loadLanguageFromEnv() {
		loadLanguageFromEnv(GeneralContext.getLocale());
	}

	private static synchronized void loadLanguageFromEnv(Locale locale) {
		// Returns even when the stored value is null, so a failed read is never retried.
		if (customMap.containsKey(locale)) {
			return;
		}

		EnvProvider provider = GeneralContext.getEnvProvider();
		if (provider == null) {
			return;
		}

		try {
			// The file name comes from Locale.toString, e.g. Locale.SIMPLIFIED_CHINESE gives
			// fr_zh_CN.properties, looked up under "locale".
			InputStream in = provider.readBean("fr_" + locale.toString() + ".properties", "locale");
			PropertyResourceBundle bundle = new PropertyResourceBundle(in);
			customMap.put(locale, bundle);
		} catch (Exception e) {
			// Any exception stores the null marker instead of propagating.
			customMap.put(locale, null);
		}
	}

	/**
	* 从插件中获取 locale
	*/
	public static void loadLanguageFromPlugin(LocaleFinder finder) {
		loadLanguageFromPlugin(GeneralContext.getLocale(), finder);
	}

	public static synchronized void loadLanguageFromPlugin(Locale locale, LocaleFinder finder) {
		LocalePackage localPack = predefinedPackageMap.get(locale);
		if (localPack == null) {
			localPack = new LocalePackage();
			predefinedPackageMap.put(locale, localPack);
		}

		// finder.find() supplies a bundle base name, loaded like any module locale file.
		localPack.addResourceBundle(locale, finder.find());
	}

	public static String getLocText(String key) {
		return getLocText(key, GeneralContext.getLocale());
	}

	/**
	 * Each {Rn} placeholder is replaced once, in order: text "Page {R1} of {R2}" with "3","9"
	 * gives "Page 3 of 9"; quoteReplacement keeps "$" or "\" in values literal.
	 */
	public static String getLocText(String key, String ... objects) {
		String resKey = getLocText(key);
		for (int i = 1, len = objects.length; i < len + 1; i++) {
			String obj = objects[i - 1];
			resKey = resKey.replaceFirst("\\{R" + i + "\\}", Matcher.quoteReplacement(obj));
		}
		return resKey;
	}

	public static String getLocText(String[] keys) {
		return getLocText(keys, null);
	}

	public static String getLocText(String[] keys, String[] parameters) {
		String tmp = "";
		// Parts are joined with a space only when the current locale equals Locale.US.
		String space = ComparatorUtils.equals(Locale.US, GeneralContext.getLocale())?" ":"";
		for (int i = 0, len = keys.length; i < len; i++) {
			// E.g. keys {"A","B"} with parameters {"x"} give "textA x textB" under US and
			// "textAxtextB" otherwise; parameters beyond the key count are ignored.
			tmp += (i == 0 ? "" : space) + Inter.getLocText(keys[i]);

			if (parameters != null && parameters.length > i) {
				tmp += space + parameters[i];
			}
		}

		return tmp;
	}

	/**
	 * 获得对应字段的值
	 * @param key
	 * @param locale 要转换的 local
	 * @return 本地文件
	 */
	public static String getLocText(String key, Locale locale) {
		return getLocText(key, locale, GeneralContext.getLocale());
	}

	/**
	 * 获得对应字段的值
	 * @param key
	 * @param locale 要转换的 local
	 * @param defaultLocale 默认locale
	 * @return 本地文件
	 */
	public static String getLocText(String key, Locale locale, Locale defaultLocale) {
		if (locale == null) {
			locale = defaultLocale;
		}

		// 保证locale国家信息都有值
		if (StringUtils.isEmpty(locale.getCountry())) {
			String lan = locale.getLanguage();
			if ("zh".equals(lan)) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if ("ja".equals(lan)) {
				locale = Locale.JAPAN;
			} else {
				locale = Locale.US;// 采用"en"作为基准语言
			}
		}

		// Holding the class lock makes concurrent first lookups of a locale load its stores once.
		synchronized (Inter.class) {
			if (!customMap.containsKey(locale)) {
				loadLanguageFromEnv(locale);
			}

			if (!predefinedPackageMap.containsKey(locale)) {
				loadLocaleFileInProject(locale);
			}
		}

		ResourceBundle bundle = customMap.get(locale);
		// A custom value wins only if the bundle exists and defines the key; otherwise the
		// predefined package answers, returning the key itself if nothing matches.
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		return predefinedPackageMap.get(locale).getLocText(key);
	}
}
