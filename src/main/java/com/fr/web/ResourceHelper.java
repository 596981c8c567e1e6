/*
 * Serves bundled script and stylesheet resources over HTTP, building each body by joining file
 * lists from StableFactory and caching the joined text in static maps. dealWithEmbResource reads
 * the "resource" parameter, picks a builder by exact name or by extension, and writes the result
 * with a script or style content type. The default script joins a fixed set of library scripts,
 * per-locale i18n JSON rendered through a template, and the files registered under
 * "finereport.js", and is cached per locale behind a class-level lock. A listener registered in
 * the static initializer clears the default cache and bumps the CSS or JS version counter whenever
 * StableFactory reports that those resources changed.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.stable.bridge.event.StableFactoryCustomer;
import com.fr.stable.bridge.event.StableFactoryMessageTransponder;
import com.fr.stable.bridge.event.StableFactoryResourceType;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHelper {
    /**
     * Library-script text built once by initDefaultJs and shared by all locales; only
     * clearAllJsCache resets it, so clearDefaultJsCache alone keeps it.
     */
    private static String UN_NECESSARY_JS = null;
    
    
    /**
     * Joined text of the files registered under "finereport.js", shared by all locales and cleared
     * together with DEFAULT_CACHE_MAP.
     */
    private static String NO_REPLACE_JS = null;
    /**
     * Both counters start at 1 and rise by one for each resource-change event of their own type.
     */
    private static AtomicInteger jsVersion = new AtomicInteger(1);
    private static AtomicInteger cssVersion = new AtomicInteger(1);
    
    /**
     * Rendered i18n script per locale, filled lazily by fetchI18NJs.
     */
    private static Map<Locale, String> LOCALE_MAP = new ConcurrentHashMap<Locale, String>();
    /**
     * Joined file text keyed by FileCacheKey; plain resource names come from the script and style
     * cache builders, while the default script uses a key that also carries the locale.
     */
    private static final Map<FileCacheKey, String> DEFAULT_CACHE_MAP = new ConcurrentHashMap<FileCacheKey, String>();
    
    
    /**
     * Any CSS or JS event clears the whole default cache first, so cached scripts and styles are
     * both dropped, and then only the matching counter moves; e.g. one JS event takes jsVersion
     * from 1 to 2 and leaves cssVersion at 1.
     */
    private static final StableFactoryCustomer STABLE_FACTORY_CUSTOMER = new StableFactoryCustomer(){
		@Override
		public void resourceUpdated(StableFactoryResourceType type) {
			clearDefaultJsCache();
			if(StableFactoryResourceType.TYPE_CSS.equals(type)) {
				cssVersion.incrementAndGet();
			} else if(StableFactoryResourceType.TYPE_JS.equals(type)) {
				jsVersion.incrementAndGet();
			}
		}
    };
    
    static {
    	// Subscribes to the CSS and JS resource types only, so events for other types do not reach
    	// this listener.
    	StableFactoryMessageTransponder.getInstance().addCustomer(STABLE_FACTORY_CUSTOMER, new StableFactoryResourceType[]{StableFactoryResourceType.TYPE_CSS,  StableFactoryResourceType.TYPE_JS});
    }
    
    
    /**
     * Unlike clearDefaultJsCache, this also forces the library-script list to be reread on the
     * next default-script build.
     */
    public static void clearAllJsCache(){
    	UN_NECESSARY_JS = null;
    	clearDefaultJsCache();
    	clearLocaleJsCache();
    }
    
    public static int getJsVersion() {
		return jsVersion.get();
    }
    
    public static int getCssVersion() {
		return cssVersion.get();
    }
    

    /**
     * 重置localeJS缓存.
     */
    public static void clearLocaleJsCache() {
        LOCALE_MAP.clear();
    }

    /**
     * 清除Default JS缓存。
     */
    public static void clearDefaultJsCache() {
        DEFAULT_CACHE_MAP.clear();
        NO_REPLACE_JS=null;
    }
    
    /**
     * The check and the put are separate steps, so two threads missing the same locale may both
     * build it; the later put overwrites the earlier one.
     */
    public static String fetchI18NJs(Locale locale) throws Exception {
        // 如果Locale缓存中没有这个Locale,就生成国际化的JSON
        if(!LOCALE_MAP.containsKey(locale)) {
            LOCALE_MAP.put(locale, createI18NJs(locale));
        }
        return LOCALE_MAP.get(locale);
    }
    
    /**
     * Dispatch order matters: the "__pre__" flag wins over any name, and the four exact names are
     * checked before the ".js" and ".css" suffix rules, so "i18n.js" is rendered fresh rather than
     * read from the file cache. A path matching none of the branches gets only the content type
     * and an empty body.
     */
    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resourcePath = WebUtils.getHTTPRequestParameter(req, "resource");
        boolean js = WebUtils.getHTTPRequestBoolParameter(req, "__pre__");
        // This writer is used only by the CSS branches; script branches write through writeJS
        // instead.
        PrintWriter output = WebUtils.createPrintWriter(res);
        
        WebUtils.setResourceContentType(resourcePath, res);
        if (js) {
            Aggregate aggregate = StableFactory.getJavaScriptAggregate(resourcePath);
            Transmitter transmitter = aggregate.getTransmitter();
            // When the aggregate has a transmitter, it builds the body from the request and the
            // file list; otherwise the files are simply joined with newlines.
            String jsContext = transmitter != null ? transmitter.transmit(req, res, aggregate.getFiles()) : contactArrayString(aggregate.getFiles());
            writeJS(res, jsContext);
        } else if (ComparatorUtils.equals("finereport.js", resourcePath)) {
            writeJS(res, createDefaultJs(WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals("toolbar.css", resourcePath)) {
            String str = createToolbarCss(req);
            // A null toolbar stylesheet becomes an empty string before template processing.
            str = str == null ? "" : str;
            writeCss(output, str);
        } else if (ComparatorUtils.equals("i18n.js", resourcePath)) {
            // Bypasses LOCALE_MAP, so the i18n script is rebuilt on every such request.
            writeJS(res, createI18NJs(WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals("finereport.chart.js", resourcePath)) {
            // Browsers that need the canvas fallback get the "chart_ie" bundle instead of the
            // regular chart file; both go through the same file cache.
            if (Browser.resolve(req).shouldLoadCanvas()) {
                writeJS(res, createJavaScriptWithCache("chart_ie"));
            } else {
            	writeJS(res, createJavaScriptWithCache("finereport.chart.js"));
            }
        } else if (resourcePath.toLowerCase().endsWith(".js")) {
            writeJS(res, createJavaScriptWithCache(resourcePath));
        } else if (resourcePath.toLowerCase().endsWith(".css")) {
        	writeCss(output, createStyleWithCache(resourcePath));
        }

        output.flush();
        output.close();
    }
    
    /**
     * Rebuilds unconditionally and overwrites any cached entry; the cache builders call it inside
     * the class lock after a second lookup.
     */
    public static String forceInitJSCache(String jsFileName){
        FileCacheKey key = new FileCacheKey(jsFileName);
        String context = contactArrayString(StableFactory.getJavaScriptFiles(jsFileName));
        DEFAULT_CACHE_MAP.put(key, context);
        return context;
    }
    
    /**
     * Style counterpart of forceInitJSCache, reading StableFactory's style file list into the same
     * map.
     */
    public static String forceInitStyleCache(String styleFileName){
        FileCacheKey key = new FileCacheKey(styleFileName);
        String context = contactArrayString(StableFactory.getStyleFiles(styleFileName));
        DEFAULT_CACHE_MAP.put(key, context);
        return context;
    }
    
    
    /**
     * 创建并缓存JS文件内容.
     * @param js               js文件名称
     * @return                 JS文件内容
     */
    private static String createJavaScriptWithCache(String js){
        // Double-checked lookup: the unlocked read serves cache hits without contention, and the
        // second read inside the lock stops two threads that both missed from building the same
        // entry twice.
        final FileCacheKey key = new FileCacheKey(js);
    	String context = DEFAULT_CACHE_MAP.get(key);
        
        if (context == null) {
            synchronized (ResourceHelper.class) {
                context = DEFAULT_CACHE_MAP.get(key);
                
                if(context == null){
                    context = forceInitJSCache(js);
                }
            }
        }
        return context;
    }
    
    /**
     * Same double-checked pattern as createJavaScriptWithCache, for style files.
     */
    private static String createStyleWithCache(String css){
        final FileCacheKey key = new FileCacheKey(css);
        String context = DEFAULT_CACHE_MAP.get(key);
        
        if (context == null) {
            synchronized (ResourceHelper.class) {
                context = DEFAULT_CACHE_MAP.get(key);
                
                if(context == null){
                    context = forceInitStyleCache(css);
                }
            }
        }
        
        return context;
    }
    
    
    public static void writeJS(HttpServletResponse res, String jsContext) throws IOException{
    	// The charset in the content type comes from the server configuration, not from the
    	// request.
    	String encoding = ConfigManager.getProviderInstance().getServerCharset();
		res.setContentType("text/javascript;charset=" + encoding);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(jsContext);
		writer.flush();
		writer.close();
    } 
    
    /**
     * Sets the same script content type as writeJS but leaves writing, flushing and closing to the
     * caller.
     */
    public static PrintWriter createJSWriter(HttpServletResponse res) throws IOException{
    	String encoding = ConfigManager.getProviderInstance().getServerCharset();
		res.setContentType("text/javascript;charset=" + encoding);
		return WebUtils.createPrintWriter(res);
    }
    
    /*
     * 将String写到output中
     */
    private static void writeCss(PrintWriter output, String str) throws IOException{
        // The stylesheet text is passed through TemplateUtils.dealWithTemplate into the writer
        // rather than written raw.
        TemplateUtils.dealWithTemplate(new StringReader(str), output);
    }
        
    
    /**
     * 创建国际化JS。
     */
    private static String createI18NJs(Locale locale) throws Exception {
        return ensureI18n(locale).toString();
    }
    
    /*
     * 处理i18n
     */
    private static StringBuffer ensureI18n(Locale locale) {
        // If template rendering fails, this initial empty buffer is what gets returned, giving an
        // empty script.
        StringBuffer em = new StringBuffer();
        JSONObject i18n = JSONObject.create();
        String[] names = StableFactory.getLocaleFiles();
        ResourceBundle rb;
        // For each registered locale bundle the requested locale is tried first, then Locale.US;
        // if both fail rb stays null and mixLocaleData skips it.
        for(String name : names) {
            rb = null;
            try {
                rb = ResourceBundle.getBundle(name, locale, ExtClasspathLoader.getClassLoader());
            } catch (Exception e1) {
                try {
                    rb = ResourceBundle.getBundle(name, Locale.US, ExtClasspathLoader.getClassLoader());
                    FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
                } catch (Exception e2) {
                    FRLogger.getLogger().error("No suitable international properties file");
                }
            }
            // Later bundles overwrite earlier keys in the JSON object, and the custom bundle
            // merged after the loop is applied last.
            mixLocaleData(rb, i18n);
        }
        
        mixLocaleData(Inter.getCustomResourceBundle(locale), i18n);
        
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("i18n_props", i18n);
        try {
            // The merged key/value object is handed to the template as "i18n_props", and the
            // rendered text becomes the script.
            em = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js",map));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return em;
    }
    
    /**
     * A null bundle adds nothing; a key whose put fails is logged and skipped while the remaining
     * keys are still copied.
     */
    private static void mixLocaleData(ResourceBundle resourceBundle, JSONObject i18n) {
        if(resourceBundle == null) {
            return ;
        }
        Enumeration<String> keys = resourceBundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            try {
                i18n.put(key, resourceBundle.getString(key));
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * 创建缺省js.
     * 
     * @return 缺省js内容
     */
    public static String createDefaultJs(Locale locale) throws Exception {
        // The key carries the locale, so each locale keeps its own copy of the combined script.
        final FileCacheKey key = new FileCacheKey("finereport.js", locale);
        
        // 内置JS内容.
        String str = DEFAULT_CACHE_MAP.get(key);
        // Unlocked fast path; initDefaultJs repeats the lookup inside the class lock before
        // building.
        if(str == null){
            //双重检测
            str = initDefaultJs(locale, key);
        }
        
        // The header is rendered on every call and never cached, so its placeholders take the
        // values from the Calculator created here, and it is prepended to the cached body.
        Calculator cal = Calculator.createCalculator();
        String tem = TemplateUtils.render("if (window.FR == null) {" +
        		"window.FR = {};}" +
                "FR.servletURL = '${servletURL}';" +
                "FR.serverURL = '${serverURL}';" +
                "FR.server = '${serverURL}${contextPath}';" +
                "FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
                "FR.shouldSendHeartBeat = ${session_heart_beat};", cal);
        return new StringBuffer().append(tem).append(str).toString();
    }
    
    /**
     * Builds the combined default script in a fixed order: library scripts plus a trailing
     * newline, then the locale's i18n script, then the registered default files.
     */
    private static String initDefaultJs(Locale locale, FileCacheKey key) throws Exception{
        synchronized(ResourceHelper.class){
            String str = DEFAULT_CACHE_MAP.get(key);
            if(str != null) {
                return str;
            }
            
            //一些通用js
            String unNecessary = UN_NECESSARY_JS;
            // Built on first use and reused for every locale until clearAllJsCache resets it.
            if(unNecessary == null){
                String[] unNecessaryJS = new String[]{
                        "/com/fr/web/underscore.js",
                        "/com/fr/web/jquery.js",
                        "/com/fr/web/jquery-migrate.js",

                        "/com/fr/web/core/js/third/jquery.hotkeys.js",
                        "/com/fr/web/core/js/third/jquery.draggable.js",
                        "/com/fr/web/core/js/third/jquery.droppable.js",
                        "/com/fr/web/core/js/third/jquery.resizable.js",
                        "/com/fr/web/core/js/third/jquery.sortable.js",
                };
                unNecessary = new StringBuffer().append(contactArrayString(unNecessaryJS)).append("\n").toString();
                UN_NECESSARY_JS = unNecessary;
            }
            
            //finereport js
            String noReplace = NO_REPLACE_JS;
            // Reused across locales until a resource event or clearDefaultJsCache resets it.
            if(noReplace == null){
                String[] noReplaceJS = StableFactory.getJavaScriptFiles("finereport.js");
                noReplace = contactArrayString(noReplaceJS);
                NO_REPLACE_JS = noReplace;
            }
            
            //i18n js
            String i18n = createI18NJs(locale);
            
            //拼接并存入cache
            String result = new StringBuffer().append(unNecessary).append(i18n).append(noReplace).toString();
            // Stored under the locale-specific key, so a later call for the same locale skips the
            // whole build.
            DEFAULT_CACHE_MAP.put(key, result);
            return result;
        }
    }

    /**
     * 创建缺省样式.
     * @return 缺省样式
     */
    public static String createDefaultCss() throws Exception {
        // Goes through the same file cache as any other ".css" resource name.
        return createStyleWithCache("finereport.css");
    }
    
    private static String createToolbarCss(HttpServletRequest req) {
        // The stylesheet depends on this request's servlet URL and browser, so it is built per
        // request and not cached here.
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }
    
    /**
     * 将字符串数组连接起来在, 返回一个字符串
     * @param files 字符串
     * @return 连接后的字符串
     */
    private static String contactArrayString(final String[] files) {
        // Joins the contents of the listed files through IOUtils.concatFiles with a newline
        // separator.
        return IOUtils.concatFiles(files, '\n');
    }
    
}
