package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 关于session的filter
 *
 */
public interface SessionPrivilegeFilterProvider extends Mutable {

    /**
     * Session-level filter hooks; encodeCookie and decodeCookie must be inverses so a stored value
     * reads back unchanged.
     */
    public static final String XML_TAG = "SessionPrivilegeFilterProvider";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 添加安全相关的响应头
     * @param res  响应
     */
    public void addSecurityResponseHeader(HttpServletResponse res);

    /**
     * session过滤器
     * @param req  请求
     * @param res  响应
     */
    public void filterSession(HttpServletRequest req, HttpServletResponse res);
    
    /**
     * 编码SessionID
     * @param url  URL
     * @return 返回加密后的URL
     */
    public String encodeSessionID (String url);
    
    /**
     * 编码Cookie
     * @param value  值
     * @return 返回加密后的值
     */
    public String encodeCookie (String value);
    
    /**
     * 解码Cookie
     * @param encodeValue  加密后的值
     * @return 返回解密后的值
     */
    public String decodeCookie (String encodeValue);
}
