/*
 * Static helpers for servlet request handling, grouped as follows. Reading typed request
 * parameters, mostly delegated to NetworkHelper. Writing strings, JSON and templates to a
 * response. Choosing a content type from a resource path's extension. Converting values to
 * JSON-ready forms. Building the parameter map a report runs with: parameters4SessionIDInfor fills
 * it from a pluggable collector in rising priority (session, attributes, request parameters, JSON,
 * input stream). It then adds the locale, drops filtered keys unless the request was redirected,
 * and adds privilege data from the session. Locale resolution, client address lookup and CSS/JS
 * link rendering from global and per-report import lists complete the set.
 */
package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.SiteCenter;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.script.Calculator;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.WebLocaleProvider;
import com.fr.stable.web.Device;
import com.fr.web.AttachmentHelper;
import com.fr.web.ImportJsCssProvider;
import com.fr.web.ResourceType;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Web操作的Util类, 不再需要实例化
 *
 */
public class WebUtils {

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private WebUtils ()  {} 

	/**
	 * 根据请求取参数
	 * 
	 * @param request  请求.
     * @param name 参数名
     * @return 参数
     */
	public static String getHTTPRequestParameter(HttpServletRequest request , String name) {
		return NetworkHelper.getHTTPRequestParameter(request, name);
	}
	
	/**
	 * 根据参数名数组，返回一个非空参数值。
	 * 
	 * @param request
	 *            http请求
	 * @param names
	 *            参数名数组
	 * @return 第一个非空的对应的参数值。
     */
	public static String getHTTPRequestParameter(HttpServletRequest request , String... names) {
		return NetworkHelper.getHTTPRequestParameter(request, names);
	}

	/**
	 * 根据请求取参数值, 只处理 true/false
	 * 
	 * @param request
	 *            HttpServletRequest请求
	 * @param name
	 *            参数名
	 * @return 参数
     */
	public static boolean getHTTPRequestBoolParameter(HttpServletRequest request , String name) {
		return NetworkHelper.getHTTPRequestBoolParameter(request, name);
	}


	/**
	 * 根据请求取参数值, 只处理int值
	 *
	 * @param request 请求.
	 * @param name    参数名
	 * @return 参数值, 不存在情况下将取-1
	 */
	public static int getHTTPRequestIntParameter(HttpServletRequest request, String name) {
		// Absent parameters yield -1, so a request that passes -1 itself reads the same as one
		// that omits it.
		return getHTTPRequestIntParameter(request, name, -1);
	}


	/**
	 * 根据请求取参数值, 只处理int值
	 *
	 * @param request 请求.
	 * @param name    参数名
	 * @return 参数值
	 */
	public static int getHTTPRequestIntParameter(HttpServletRequest request, String name, int defaultValue) {
		return NetworkHelper.getHTTPRequestIntParameter(request, name, defaultValue);
	}



	/**
	 * 取得请求参数中的模板名字.
	 *
	 * @param request 请求.
     * @return 模板名
	 */
	public static String getReportTitleFromRequest(HttpServletRequest request) {
		// Tries the names in a fixed order: reportlet, then reportlets, then resultlet; the first
		// non-null wins, and null comes back when none is present.
		String reportTitle = getHTTPRequestParameter(request, "reportlet");
		
		if (reportTitle == null) {
			reportTitle = getHTTPRequestParameter(request, "reportlets");
		}
		
		if (reportTitle == null) {
			reportTitle = getHTTPRequestParameter(request, "resultlet");
		}
		
		return reportTitle;
	}

	/**
	 * 取得 servlet 的 URL. 一般为 : http://IP:port/ServletName[?参数]
	 * 
	 * @param request
	 *            请求
	 * @return 地址
     */
	public static String createServletURL(HttpServletRequest request) {
		return NetworkHelper.createServletURL(request);
	}
	
	/**
	 * 根据HTTP响应创建PrintWriter
	 * 
	 * @param response
	 *            HTTP响应
	 * @return PrintWriter
	 * @throws IOException
	 *             IO异常
     */
	public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException {
		return NetworkHelper.createPrintWriter(response);
	}
	
	/**
	 * 设置编码
	 * 
	 * @param response
	 *            http响应
	 * @param encoding
	 *            编码格式
	 * @return PrintWriter
	 * @throws IOException
	 *             抛出
     */
	public static PrintWriter createPrintWriter(HttpServletResponse response, String encoding) throws IOException {
		return NetworkHelper.createPrintWriter(response, encoding);
	}
	
	/**
	 * 打印JSON内容
	 * 
	 * @param response
	 *            http响应
	 * @param jo
	 *            json对象
	 * @throws Exception
	 *             抛出
     */
	public static void printAsJSON(HttpServletResponse response, JSONObject jo) throws Exception {
		// Serialises the whole object and writes it through printAsString, which also closes the
		// response writer.
		printAsString(response, jo.toString());
	}
	
	/**
	 * 打印JSON数组
	 * 
	 * @param response
	 *            http响应
	 * @param ja
	 *            json数组
	 * @throws Exception
	 *             抛出
     */
	public static void printAsJSON(HttpServletResponse response, JSONArray ja) throws Exception {
		printAsString(response, ja.toString());
	}
	
	/**
	 * 打印字符串
	 * 
	 * @param response
	 *            http响应
	 * @param s
	 *            字符串
	 * @throws Exception
	 *             抛出
     */
	public static void printAsString(HttpServletResponse response, String s) throws Exception {
		// The writer is flushed and closed here, so the response body is finished once this
		// returns; any IOException propagates to the caller.
		PrintWriter out = createPrintWriter(response);
		
		out.print(s);
		
		out.flush();
		out.close();
	}
	
	/**
	 * 把Java对象转化为JSON对象. 如果对象是Date的话,转化过程将做相应的处理
     *
	 * @param o
	 *            Java对象
	 * @return NULL, Number, Boolean, String, Array, JSONObject, etc
	 * @throws JSONException
	 *             抛出
     */
	public static Object object2JSONable(Object o) throws JSONException {
		// Passing -1 for both sizes makes image conversion take the overload without a size.
		return object2JSONable(o, -1, -1);
	}

	/**
	 * 把Java对象转化为JSON对象. 如果对象是Date的话,转化过程将做相应的处理
	 *
	 * @param o
	 *            Java对象
	 * @param w
	 *            图片的宽度
	 * @param h
	 *            图片的高度
	 * @return NULL, Number, Boolean, String, Array, JSONObject, etc
	 * @throws JSONException
	 *             抛出
     */
	public static Object object2JSONable(Object o, int w, int h) throws JSONException {
		// Dates become an object holding epoch milliseconds, e.g. the epoch itself gives
		// {"date_milliseconds":0}.
		if (o instanceof Date) {
			Date v = (Date) o;

			return new JSONObject().put("date_milliseconds", new Long(v.getTime()));
		} else if (o instanceof Image) {
	    	// Only when both width and height are positive is the image added at that size;
	    	// otherwise, including the -1 values from the one-argument overload, the unsized
	    	// overload is used. Either way the attachment's config replaces the image.
	    	if(h > 0 && w > 0) {
	    		o = AttachmentHelper.addAttachment((Image)o, w, h).toConfig();
	    	} else {
	    		o = AttachmentHelper.addAttachment((Image) o).toConfig();
	    	}
			return o;
		} else if (o instanceof Double) {
			// Infinite and NaN values become text, since JSON has no literal for them; finite
			// doubles and floats fall through and are returned unchanged.
			if (((Double) o).isInfinite() || ((Double) o).isNaN()) {
				return Utils.objectToString(o);
			}
		} else if (o instanceof Float) {
			if (((Float) o).isInfinite() || ((Float) o).isNaN()) {
				return Utils.objectToString(o);
			}
		}
		
		// Anything else, including null and finite numbers, is returned as is.
		return o;
	}
	
	/**
	 * 当该应用服务器注册点数超出限制时, 会打印此页面提示用户.
	 * 
	 * @param response
	 *            HttpServletResponse
	 * @param tnames
	 *            平台版本的模板数组
	 * @throws IOException
	 *             报错IO异常
     */
	public static void getPageWhenOverflow(HttpServletResponse response, Collection tnames) throws IOException {
		// 参数map
		Map params = new HashMap();
		// register is true only when StableUtils.getBytes() returns null; only then does
		// isRegistered hold a script that opens the site address for the current locale, with a
		// built-in fallback address, otherwise it stays empty.
		boolean register = StableUtils.getBytes() == null;
		String isRegistered = "";
		if(register){
			String addressUrl = SiteCenter.getInstance().acquireUrlByKind("website." + FRContext.getLocale(), "http://www.vendor.example");
			isRegistered = "window.open(\"" + addressUrl + "\");";
		}
		
		// These three keys are the parameters handed to the overflow template; tnames is wrapped
		// in an FArray.
		params.put("addresses", new FArray(tnames));
		params.put("isRegistered", isRegistered);
		// The overflow message is looked up in the locale resources under FR-Engine_overflow.
		params.put("overflow", Inter.getLocText("FR-Engine_overflow"));
		
		writeOutTemplate("/com/fr/web/core/overflow.html", response, params);
	}
	

	/**
	 * 不带参数地把模板写到响应中.
	 *
	 * @param templateurl 模板路径
	 * @param response    http响应
	 * @throws IOException IO错误
	 */
	public static void dealWithTemplate(String templateurl, HttpServletResponse response)
			throws IOException {
		// An empty map means the template is rendered with no parameters.
		writeOutTemplate(templateurl, response, Collections.EMPTY_MAP);
	}
	
	/**
	 * 模板写到 PrintWriter.
	 * 
	 * @param templateurl
	 *            模板路径
	 * @param response
	 *            http响应
	 * @param params
	 *            参数
	 * @throws IOException
	 *             IO错误
     */
	public static void writeOutTemplate(String templateurl, HttpServletResponse response, Map params) throws IOException {
		PrintWriter out = createPrintWriter(response);
		// The content type is chosen from the template path's extension, e.g. a .html template
		// gets text/html with the server charset.
		setResourceContentType(templateurl, response);
        TemplateUtils.dealWithTemplate(templateurl, out, params);
		// Flushing and closing ends the response, so this must be the last write.
		out.flush();
		out.close();
	}
		
	/**
	 * 设置响应资源的类型
	 * @param metaPart 资源路径
	 * @param resp http响应
	 * @return 资源类型
	 */
	public static ResourceType setResourceContentType(String metaPart, HttpServletResponse resp) {
		// Lower-casing first makes the extension match case-insensitive, e.g. LOGO.PNG is served
		// as image/png; null or blank paths return NONE and leave the content type untouched.
		metaPart = metaPart == null ? null : metaPart.toLowerCase();
		if(StringUtils.isBlank(metaPart)){
			return ResourceType.NONE;
		}
		else {
			return getResourceType(resp,metaPart);
		}
	}
	
	/**
	 * Maps the path's extension to a content type and returns a category. FILE covers .js, .json,
	 * .css and .html. NONE covers .xml and any unlisted extension, which falls back to text/html.
	 * OTHER covers the remaining listed types, which break out of the chain to the final return.
	 * Text types carry the server charset.
	 */
	private static ResourceType getResourceType(HttpServletResponse resp, String metaPart) {
		String charset = ConfigManager.getProviderInstance().getServerCharset();
		if (metaPart.endsWith(".png")) {
			resp.setContentType("image/png");	
		} else if (metaPart.endsWith(".gif")) {
			resp.setContentType("image/gif");
		} else if (metaPart.endsWith(".jpg")) {
			resp.setContentType("image/jpeg");
		} else if(metaPart.endsWith(".js")) {
			resp.setContentType("text/javascript;charset=" + charset);
			return ResourceType.FILE;
		} else if(metaPart.endsWith(".json")) {
			resp.setContentType("text/plain;charset=" + charset);
			return ResourceType.FILE;
		} else if (metaPart.endsWith(".css")) {
			resp.setContentType("text/css;charset=" + charset);
			return ResourceType.FILE;
		} else if (metaPart.endsWith(".xml")) {
			resp.setContentType("text/xml;charset=" + charset);
			return ResourceType.NONE;
		} else if (metaPart.endsWith(".swf")) {
			resp.setContentType("application/x-shockwave-flash");
		} else if (metaPart.endsWith(".jnlp")) {
			resp.setContentType("application/x-java-jnlp-file");
		} else if (metaPart.endsWith(".xls")) {
			resp.setContentType("application/vnd.ms-excel");  
		}else if (metaPart.endsWith(".exe")) {
            resp.setContentType("application/x-msdownload");  
            // .exe responses are also sent as a download attachment under a fixed file name.
            resp.setHeader("extension", "exe");
            resp.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");    
		}else if(metaPart.endsWith(".ttf")){
			resp.setContentType(".ttf");
		}else if(metaPart.endsWith(".eot")){
			resp.setContentType(".eot");
		}else if(metaPart.endsWith(".woff")){
			resp.setContentType(".woff");
		}else if(metaPart.endsWith(".cur")){
			resp.setContentType(".cur");
		}else if(metaPart.endsWith(".htc")){
			resp.setContentType("text/x-component");
		} else if (metaPart.endsWith(".html")){
			resp.setContentType("text/html;charset=" + charset);
			return ResourceType.FILE;
		}else {
			resp.setContentType("text/html;charset=" + charset);
			return ResourceType.NONE;
		}
		return ResourceType.OTHER;
	}
	
	/**
	 * 读取请求中解释session发来的参数, 主要来源:
	 * <ul>
	 * <li>HttpServletRequest</li>
	 * <li>HttpSession</li>
	 * </ul>
	 *
	 *@param req http请求
     * @return 参数的值
	 * @throws Exception 抛出
     */
	public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception{
		// Copies every request parameter into the map, read through getHTTPRequestParameter. Blank
		// names are skipped, as are reportlet, format and op in any letter case.
		Map session = new HashMap();
		
		// request参数中存放的一般是超链中的参数
		Enumeration paranames = req.getParameterNames();
		while (paranames.hasMoreElements()) {
			String param = (String)paranames.nextElement();
			if (StringUtils.isBlank(param)) continue;
			
			// request中的参数应该作为填报的保存关键字, 但是不能是报表名和格式
			if (isSpecificParameters(param)) {
				continue;
			}
			
			session.put(param, getHTTPRequestParameter(req, param));
		}

		return session;
	}
	
	/**
	 * 是否为特殊参数
	 * @param param 参数
	 * @return 是则返回true
	 */
	private static boolean isSpecificParameters(String param) {
		// Case-insensitive, so Format or OP are excluded just like format and op.
		return "reportlet".equalsIgnoreCase(param) 
				|| "format".equalsIgnoreCase(param)
				|| "op".equalsIgnoreCase(param);
	}
	

	/**
	 * 处理executeSQL的参数, 将json格式处理成map
	 *
	 * @param map 要处理的map
	 * @return 相对应的Map
	 */
	public static Map<String, Object> dealWithExecuteParamMap(Map<String, Object> map){
		// The result is built in two layers. First the entries of every JSONObject value are
		// flattened into the map. Then the original map is added on top, so a top-level key beats
		// a same-named key from inside a JSON value. Example: {a:{b:1}, b:2} ends with b=2, and a
		// is kept as the JSONObject.
		Map<String, Object> dealMap = new HashMap<String, Object> ();
		if(map != null){
			for(String k : map.keySet()){
				Object p = map.get(k);
				if(p instanceof JSONObject){
					Map jsonMap = ((JSONObject) p).toMap();
					for(Object jsonKey : jsonMap.keySet()){
						dealMap.put((String)jsonKey, jsonMap.get(jsonKey));
					}
				}
			}
			dealMap.putAll(map);
		}
		
		// Every name in ParameterConsts.ALL is then removed, whichever layer it came from; a null
		// input yields an empty map.
		for(int i = 0; i < ParameterConsts.ALL.length; i++){
			if(dealMap.containsKey(ParameterConsts.ALL[i])){
				dealMap.remove(ParameterConsts.ALL[i]);
			}
		}
		
		return dealMap;
	}
	
	/**
	 * 得到WEB-INF文件夹路径
	 * 
	 * @param context
	 *            上下文环境
	 * @return WEB-INF文件夹路径, 如果取不到真实路径, 将返回NULL.
	 */
	public static String getWebINFPath(ServletContext context) {
		// getRealPath returns null when the container cannot map the web root to a real directory,
		// and that null is passed on.
		String path = context.getRealPath("/");
		
		if (path == null) {
			return null;
		}
		
		// A separator is added only when missing, e.g. /opt/app and /opt/app/ both give
		// /opt/app/WEB-INF; File.separator is used, so Windows gets a backslash.
		if (!path.endsWith("/") && !path.endsWith("\\")) {
			path += File.separator;
		}
		
		return path + "WEB-INF";
	}

	/**
	 * 取得请求中的参数, 并合并session中缓存的移动端参数(合并后从session中移除)
     *
	 * @param req HTTP请求.
	 * @return 含有session和request中的参数的map
	 */
	public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
		Map map = parameters4SessionIDInfor(req);
		// getSession(false) never creates a session; without one, only the request-derived map is
		// returned.
		HttpSession session = req.getSession(false);
		if (session != null) {
			Object obj = session.getAttribute("__FR_MOBILE_PARAM_CACHE__");
			if (obj != null) {
				Map cache = (Map) obj;
				// Cached mobile parameters are put last, so they override same-named request
				// values. The attribute is then removed, so later requests in the same session no
				// longer see the cache.
				map.putAll(cache);
				session.removeAttribute("__FR_MOBILE_PARAM_CACHE__");
			}
		}
		return map;
	}

	/**
	 * 直接从 HTTP 请求中取得参数, 用于 PerThread
     *
	 * @param req HTTP 请求
     * @return 参数
     */
	public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req){
		// session 的参数全部塞进 map, 然后跑到模板环境里
		Map params = new HashMap();

		// A null request yields an empty, mutable map rather than null.
		if (req == null) {
			return params;
		}
		// A collector registered under RequestParameterCollector overrides the default one; only
		// when none is registered does DefaultRequestParameterCollector serve. The JSON step below
		// receives the map built so far, so it can read values the earlier sources supplied.
		RequestParameterCollector parameterCollector = (RequestParameterCollector) ExtraClassManager.getInstance().getSingle("RequestParameterCollector");
		if (parameterCollector == null) {
			parameterCollector = DefaultRequestParameterCollector.getInstance();
		}
		// 按照优先级从低到高处理, 后面处理的会覆盖前面处理的参数值
		//sessions
		params.putAll(parameterCollector.getParametersFromSession(req));
		//attrs
		params.putAll(parameterCollector.getParametersFromAttribute(req));
		//params
		params.putAll(parameterCollector.getParametersFromParameter(req));
		//JSON
		params.putAll(parameterCollector.getParametersFromJSON(req, params));
		//inputStream
		params.putAll(parameterCollector.getParametersFromReqInputStream(req));
		
		//locale
		HttpSession session = req.getSession(false);
		// The locale is written after all sources, so a __locale__ key from any of them is
		// replaced by getLocale's result.
		params.put("__locale__", getLocale(req));
		
		// do后带的参数都先清掉，除非它从其他地方跳转过来。
		if (params.get("__redirect_from") == null) {
			// Unless __redirect_from is present, every key named by
			// BaseSessionFilterParameterManager is removed, so those values survive only on a
			// redirected request.
			String[] filterParas = BaseSessionFilterParameterManager.getFilterParameters();
			for (int i = 0; i < filterParas.length; i++) {
				String key = filterParas[i];
				params.remove(key);
			}
		}
		
		if (session != null) {
			// Privilege data is added only when a session exists and only for non-null values:
			// authorities as fr_authority, user name as fr_username, department and post as
			// fr_userposition. These overwrite same-named request values.
			FArray authorityArray = PrivilegeInfoSessionMananger.getCurrentAuthorities(session);
			if (authorityArray != null) {
				params.put("fr_authority", authorityArray);
			}

			String currentUserName = PrivilegeInfoSessionMananger.getCurrentUserName(session);
			if (currentUserName != null) {
				params.put("fr_username", currentUserName);
			}

			
			FArray departmentUseArr = PrivilegeInfoSessionMananger.getCurrentDepartmentAndPost(session);
			
			if(departmentUseArr != null){
				params.put("fr_userposition", departmentUseArr);
			}


		}

		return params;
	}

	/**
	 * Copies every session attribute into the map under its decoded, upper-cased name, e.g. an
	 * attribute userid becomes USERID.
	 */
	private static void readParaFromSession(Map parameters, HttpSession session) {
		if (session != null) {
			Enumeration attributeNames = session.getAttributeNames();
			while (attributeNames.hasMoreElements()) {
				Object param = attributeNames.nextElement();
				parameters.put(CodeUtils.decodeText("" + param).toUpperCase(),
						session.getAttribute("" + param));
			}
		}
	}

	/**
	 * For each request attribute, removes an entry keyed by the upper-cased decoded name before
	 * putting the decoded name, so a session-derived USERID gives way to userid here. An exception
	 * skips only that name.
	 */
	private static void readParaFromAttr(Map parameters,
                                         HttpServletRequest req) {
		Enumeration attributeNames = req.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			Object param = attributeNames.nextElement();
            String hp = CodeUtils.decodeText("" + param);
			try {
				if (parameters.containsKey(hp.toUpperCase())) {
					parameters.remove(hp.toUpperCase());
				}

				parameters.put(hp, getHTTPRequestParameter(req, "" + param));
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Same override rule as for attributes, plus aliases. A reportlet parameter is also stored as
	 * reportName and a formlet parameter as formletName. The name is stored once more under its
	 * URL-decoded UTF-8 form, so a name still containing %20 gains a second key with a space.
	 */
	private static void readParaFromParameter(Map parameters,
                                              HttpServletRequest req) {
		Enumeration parameterNames = req.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			Object param = parameterNames.nextElement();
            String hp = CodeUtils.decodeText("" + param);
			try {
				if (parameters.containsKey(hp.toUpperCase())) {
					parameters.remove(hp.toUpperCase());
				}

				parameters.put(hp, getHTTPRequestParameter(req, "" + param));
				if("reportlet".equalsIgnoreCase(hp)){
					parameters.put("reportName", getHTTPRequestParameter(req, "" + param));
				}
				
				if("formlet".equalsIgnoreCase(hp)){
					parameters.put("formletName", getHTTPRequestParameter(req, "" + param));
				}
				// A decode failure here is swallowed by the catch, but the puts above it have
				// already happened.
				parameters.put(URLDecoder.decode(hp, "UTF-8"), getHTTPRequestParameter(req, "" + param));
			} catch (Exception ignore) {
			}
		}
	}

	private static void readParaFromJSONParameter(Map parameters) {
		// Expands a JSON string stored under __parameters__ into the map. For each JSON key, an
		// upper-cased twin is removed first, then all JSON entries are added over the plain keys,
		// and __parameters__ itself is dropped. A non-String value is ignored; a parse error is
		// logged and leaves the map as it was.
		Object jsonStr = parameters.get("__parameters__");
		if (jsonStr instanceof String) {
			try {
				Map p = GeneralUtils.jsonString2Map((String) jsonStr);
				Set set = p.entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String k = (String) entry.getKey();
					if (parameters.containsKey(k.toUpperCase())) {
						parameters.remove(k.toUpperCase());
					}
				}

				parameters.putAll(p);
				// 这个是JSON的就不要传下去
				parameters.remove("__parameters__");
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 得到原始请求的URL
	 *
	 * @param request            http请求
	 * @return 返回原始请求的URL
	 */
	public static String getOriginalURL(HttpServletRequest request) {
		return NetworkHelper.getOriginalURL(request);
	}
	
	
	/**
	 * 获取ip地址
	 * @param request 请求.
	 * @return ip
	 */
	public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip == null ? "unknown" : ip;
    }
	
	
	/**
	 * 是否是本地访问
	 * @param ip ip地址
	 * @return 是否是本地访问
	 */
	public static boolean isLocalHost(String ip) {
		return "127.0.0.1".equals(ip)
               || "localhost".equals(ip)
               || (ip != null && ip.startsWith("0:0:0:0:0:0:0:1"));
    }

    /**
     *  获取页码.
     * @param req 请求.
     * @return 页码
     */
    public static int receivePageNumber(HttpServletRequest req) {
        // A missing pn gives page 0. A value that is not a number, or a negative one, gives
        // Integer.MAX_VALUE, which the inline note ties to the whole paginated preview. Example:
        // pn=3 gives 3, while pn=-1 or pn=abc gives Integer.MAX_VALUE.
        String pns = getHTTPRequestParameter(req, "pn");

        int pageNumber = 0;// 缺省首次展现是第0页.
        if (pns != null) {
            Number n = Utils.string2Number(pns);
            if (n == null || (pageNumber = n.intValue()) < 0) {
                // 最大页码,对应于整个分页预览
                pageNumber = Integer.MAX_VALUE;
            }
        }
        return pageNumber;

    }

	/**
	* 获取设备号
	 * @param req http请求
	 * @return  设备号
	*/
	public static Device getDevice(HttpServletRequest req) {
		// Reads the __device__ parameter and hands it, possibly null, to Device.parse.
		return Device.parse(getHTTPRequestParameter(req, "__device__"));
	}

	/**
	 * 获取locale，先从URL拿，拿不到则直接用客户端设置的locale。
	 * @param req  http请求
	 * @return locale
	 */
	public static Locale getLocale(HttpServletRequest req) {
		// A null request falls back to the application locale from FRContext.
		if (req == null) {
			return FRContext.getLocale();
		}

		// fr_locale wins over __fr_locale__; the second is read only when the first is null, not
		// when it is empty.
		String localeStr = getHTTPRequestParameter(req, "fr_locale");
		if (localeStr  == null) {
			localeStr = getHTTPRequestParameter(req, "__fr_locale__");
		}

		// With no locale parameter and a browser locale of exactly zh_CN, Locale.CHINA is returned
		// directly, skipping convertHAN and the plug-in providers.
		if(StringUtils.isEmpty(localeStr)){
			if ("zh_CN".equals(String.valueOf(req.getLocale()))) {
				return Locale.CHINA;
			}
		}

		// Otherwise the parsed parameter is used, falling back to the request's locale when
		// createLocale returns null. For example, an en_US browser with no parameter passes its
		// own locale to convertHAN.
		Locale locale = StableUtils.createLocale(localeStr);
		locale = locale == null ? req.getLocale() : locale;

		return convertHAN(locale);
	}

	private static Locale convertHAN(Locale locale) {
		// Matches on the locale's text form. Anything containing HANS in any case maps to
		// Locale.CHINA, HANT to Locale.TAIWAN, and exactly ja to Locale.JAPAN. Example:
		// zh_CN_#Hans contains HANS and becomes Locale.CHINA.
		String str = String.valueOf(locale);
		if(StringUtils.contains(str.toUpperCase(), "HANS")) {
			return Locale.CHINA;
		}

		if(StringUtils.contains(str.toUpperCase(), "HANT")) {
			return Locale.TAIWAN;
		}

		if(ComparatorUtils.equals(str, "ja")) {
			return Locale.JAPAN;
		}

		//获取扩展方法处理locale,有一个扩展方法返回后直接返回
		Iterator<WebLocaleProvider> it = ExtraClassManager.getInstance().<WebLocaleProvider>getArray("WebLocaleProvider").iterator();
		while(it.hasNext()){
			WebLocaleProvider provider = it.next();
			Locale newLocale = provider.dispatchLocale(str);
			if(newLocale != null){
				return newLocale;
			}
		}

		return locale;
	}

	/**
	 *获取平台的css引用链接
	 *
	 * @param calculator Calculator
     * @return css引用链接
	 */
	public static String getCSSLinks(Calculator calculator) {
		return getCSSLinks(calculator, null);
	}

	/**
	 *获取报表中的css引用链接
	 *
	 * @param calculator Calculator
	 * @param detailCSSAttr wabAttr
	 * @return css引用链接
	 */
	public static String getCSSLinks(Calculator calculator, ImportJsCssProvider detailCSSAttr) {
		// Each URL is rendered by TemplateUtils.render with the calculator before being wrapped in
		// a link tag, one per line. A URL whose rendering throws is left out, and the remaining
		// links are still written.
		String[] cssUrls = getImportedCSS(detailCSSAttr);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cssUrls.length; i++) {
			try {
				String url = TemplateUtils.render(cssUrls[i], calculator);
				sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(url).append("\"></link>").append('\n');
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	/**
	 *获取平台的js引用链接
	 *
	 * @param calculator Calculator
	 * @return js链接
	 */
	public static String getJSLinks(Calculator calculator) {
		return getJSLinks(calculator, null);
	}

	/**
	 *获取报表的js引用链接
	 *
	 * @param calculator Calculator
	 * @param detailJSAttr wabAttr
	 * @return js引用链接
	 */
	public static String getJSLinks(Calculator calculator, ImportJsCssProvider detailJSAttr) {
		// Same as the CSS version: each rendered URL becomes a script tag, and one that fails to
		// render is left out silently.
		String[] jsUrls = getImportedJS(detailJSAttr);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < jsUrls.length; i++) {
			try {
				String url = TemplateUtils.render(jsUrls[i], calculator);
				sb.append("<script type=\"text/javascript\" src=\"").append(url).append("\"></script>").append('\n');
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	/**
	 * 获取css引用列表
	 *
	 * @param detailCSSAttr 平台的wabAttr为null，报表的是config的 wabAttr
     * @return css引用列表
	 */
	private static String[] getImportedCSS(ImportJsCssProvider detailCSSAttr) {
		// A LinkedHashSet keeps the global imports first and in order, and drops any report import
		// already listed. Example: global [a.css] plus report [a.css, b.css] gives [a.css, b.css].
		// A null report provider, as from the one-argument getCSSLinks, contributes nothing.
		Set<String> cssSet = new LinkedHashSet<String>();
		ImportJsCssProvider wabAttr = getGlobalWebAttr();
		if(wabAttr != null) {
			cssSet.addAll(Arrays.asList(wabAttr.getCSSImport()));
		}
		if (detailCSSAttr != null) {
			cssSet.addAll(Arrays.asList(detailCSSAttr.getCSSImport()));
		}
		return cssSet.toArray(new String[cssSet.size()]);
	}

	private static ImportJsCssProvider getGlobalWebAttr() {
		// The global attribute is looked up by the class StableFactory registers under
		// ReportWebAttr; a null result means no global imports are added.
		return (ImportJsCssProvider) ConfigManager.getProviderInstance()
                .getGlobalAttribute(StableFactory.getMarkedClass("ReportWebAttr", ImportJsCssProvider.class));
	}

	/**
	 * 获取js引用列表
	 * @param detailJSAttr 报表的config的 wabAttr
     * @return js引用列表
	 */
	private static String[] getImportedJS(ImportJsCssProvider detailJSAttr) {
		// As with CSS, a report script already imported globally is listed only once, in its
		// global position.
		Set<String> jsSet = new LinkedHashSet<String>();  // 先取平台的引用
		ImportJsCssProvider wabAttr = getGlobalWebAttr();
		if(wabAttr != null) {
			jsSet.addAll(Arrays.asList(wabAttr.getJSImport()));
		}
		if (detailJSAttr != null) {
			jsSet.addAll(Arrays.asList(detailJSAttr.getJSImport()));
		}
		return jsSet.toArray(new String[jsSet.size()]);
	}

}
