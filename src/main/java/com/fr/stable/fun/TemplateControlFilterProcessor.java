/*
 * Immutable front-end filter hook for report actions. Given an HTTP request, it returns a
 * PrivilegeVoteProvider that decides whether the interaction goes ahead, and a reply when
 * privilege is missing.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.privilege.PrivilegeVoteProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表的前端过滤器，针对ReportAction进行的过滤
 *
 */
public interface TemplateControlFilterProcessor extends Immutable {

    public static final String XML_TAG = "TemplateControlFilterProcessor";
    
    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;
    
    /**
     * Action对应的权限设置. 没权限则返回回复. 
     * @param req 请求
     * @return 处理后的PrivilegeVoteProvider, 决定前端交互是否保留. 没权限则返回回复. 
     */
    public PrivilegeVoteProvider filter(HttpServletRequest req);
}
