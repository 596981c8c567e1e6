package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;

/**
 * 从Servlet Request中获取参数的方法
 *
 */
public interface RequestParameterHandler extends Immutable {
    
    /**
     * Reads a single named parameter from one request source per method, the same sources the
     * collector covers.
     */
    public static final String XML_TAG = "RequestParameterHandler";
    
	/**
	 * 当前级别
	 */
	public static final int CURRENT_LEVEL = 1;

    /**
     * 从req中获得参数
     * @param req 请求
     * @param paraName 参数名
     * @return 参数转换后的值
     */
    public Object getParameterFromRequest(HttpServletRequest req, String paraName);

    /**
     * 从rest请求， 获取值
     * @param req 请求
     * @param paraName 参数名
     * @return 参数转换后的值
     */
    public Object getParameterFromRequestInputStream(HttpServletRequest req, String paraName);

    /**
     * 获取attribute.
     * @param req 请求
     * @param paraName  参数名
     * @return  参数转换后的值
     */
    public Object getParameterFromAttribute(HttpServletRequest req, String paraName);

    /**
     * 从JSON参数中获取数据.
     * @param req 请求
     * @param paraName 参数名
     * @return 参数转换后的值
     */
    public Object getParameterFromJSONParameters(HttpServletRequest req, String paraName);

    /**
     * 从Session获取值
     * @param req 请求
     * @param paraName 参数名
     * @return 参数转换后的值
     */
    public Object getParameterFromSession(HttpServletRequest req, String paraName);
}
