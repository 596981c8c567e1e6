package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数的收集。不要把插件替代收集请求参数。
 *
 */
public interface RequestParameterCollector extends Immutable{
    
    /**
     * Tag naming this hook; the methods each gather the request's parameters from one source.
     */
    public static final String XML_TAG = "RequestParameterCollector";
    
	/**
	 * 当前级别
	 */
	public static final int CURRENT_LEVEL = 1;

    /**
     * 以遗留名，字符串形式保留参数
     * @param req 请求
     * @return 收集的参数
     */
    public Map<String, Object> getParametersFromSession(HttpServletRequest req);
        
    /**
     * 获取attribute
     * @param req 请求
     * @return attribute
     */
    public Map<String, Object> getParametersFromAttribute(HttpServletRequest req);
        
    /**
     *  从rest请求获得参数
     * @param req 请求
     * @return 请求中的参数
     */
    public Map<String, Object> getParametersFromReqInputStream(HttpServletRequest req);
    
    /**
     * 从URL请求中的解析参数
     * @param req 请求
     * @return 收集的参数
     */
    public Map<String, Object> getParametersFromParameter(HttpServletRequest req);

    /**
     * 从JSON收集参数
     * @param req 请求
     * @param parametersFromReq 请求中的参数
     * @return JSON收集的参数
     */
    public Map<String, Object> getParametersFromJSON(HttpServletRequest req, Map<String, Object> parametersFromReq);
}
