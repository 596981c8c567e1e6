/*
 * File names of the bundled scripts, stylesheets and build file, plus FR_SERVLETURL, which creates
 * window.FR when absent and assigns its URL fields. The ${...} placeholders must be replaced
 * before that script runs, and because session_heart_beat is unquoted, its value must be a
 * JavaScript literal such as true.
 */
package com.fr.web;

public class ResourceConstants {
	public static final String DEFAULT_JS_NAME = "finereport.js";

	public static final String TOOLBAR_CSS_NAME = "toolbar.css";

	public static final String DEFAULT_CSS_NAME = "finereport.css";

	public static final String I18N_JS_4DEBUG = "i18n.js";
	
	public static final String CHART_JS_NAME = "finereport.chart.js";

	public static final String CHART_JS_FOR_IE = "chart_ie";

	public static final String FS_JS_NAME = "finereport.fs.js";
	
	public static final String FS_CSS_NAME = "finereport.fs.css";
	
	public static final String BUILD_PATH = "build.txt";
	/**
	 * 初始化前端FR对象中servletURL、PROJECTNAME等变量的脚本模板。
	 */
	public static final String FR_SERVLETURL = 
			"if (window.FR == null) {" +
			"window.FR = {};" +
			"}" +
			"FR.servletURL = '${servletURL}';" +
			"FR.serverURL = '${serverURL}';" +
			"FR.server = '${serverURL}${contextPath}';" +
			"FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
            "FR.shouldSendHeartBeat = ${session_heart_beat};";

}
