/*
 * Plugin contract for a hook run before a cluster operation, given the servlet request and
 * response, the operation name, a host and an ops string, returning a boolean.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分布式单点登录分发请求的处理
 */
public interface ClusterDispatchProcessor extends Immutable {
    String XML_TAG = "ClusterDispatchProcessor";

    int CURRENT_LEVEL = 1;
    
    boolean doSthBeforeClusterOperation(HttpServletRequest req, HttpServletResponse res, String op, String host, String ops);
}
