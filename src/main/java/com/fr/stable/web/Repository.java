package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 运行数据.
 */
public interface Repository {

	/**
	 * 获取浏览器
	 *
	 * @return  浏览器
	 */
    public BrowserProvider getBrowser();

	/**
	 * 检出对象
	 *
	 * @param obj 对象
	 * @param browser 浏览器
	 * @return  对象字符串
	 */
    public String checkoutObject(Object obj, String browser);

	/**
	 * 获取Servlet URL地址
	 *
	 * @return  URL地址
	 */
    public String getServletURL();

	/**
	 * 获得URL参数的session ID
	 *
	 * @return  session ID
	 */
    public String getSessionID();

	/**
	 * 获取HTTP Servlet Request
	 *
	 * @return  HTTP Servlet Request
	 */
    public HttpServletRequest getHttpServletRequest();

	/**
	 * 必须通过HTTP Servlet Request来获取HTTP参数
	 * @param param_name   HTTP参数名称
	 * @return  HTTP参数名称对应的参数值
	 */
    public String getHTTPRequestParameter(String param_name);

	/**
	 * 国际化
	 * @param key   国际化key
	 * @return  value
	 */
    public String i18n(String key);

	/**
	 * 获取计算器
	 *
	 * @return  计算器
	 */
    public CalculatorProvider getCalculator();

	/**
	 * 获取分辨率
	 *
	 * @return  分辨率
	 */
    public int getResolution();

	/**
	 * 获取参数MAP
	 *
	 * @return Map
	 */
    public Map getReportParameterMap();

	/**
	 * 获取设备
	 *
	 * @return  设备
	 */
    public Device getDevice();

	/**
	 * 获取字体缩放
	 *
	 * @return  字体缩放值
	 */
    public double getFontScale();

	/**
	 * 设置字体缩放
	 * @param fontScale 缩放值
	 */
    public void setFontScale(double fontScale);
}
