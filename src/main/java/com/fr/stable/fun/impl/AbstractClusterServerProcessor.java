/*
 * Base class for cluster server processors that gives every interface method an inert default, so
 * a subclass overrides only the hooks it needs. The health-check timer start does nothing. Remote
 * schedule execution and login-cookie creation both return null. User info from a cookie comes
 * back as an empty map.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.cluster.ScheduleResultWorkBookProvider;
import com.fr.stable.cluster.ScheduleTemplateWorkBookProvider;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.mark.API;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 集群链接服务器扩展点
 * 链接入口 仅用作集群模式
 */
@API(level = 1)
public abstract class AbstractClusterServerProcessor implements ClusterServerProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public void startHostHealthCheckTimer() {

    }

    @Override
    public ScheduleResultWorkBookProvider scheduleRemoteExecute(Map<String, Object> params, String reportPath, ScheduleTemplateWorkBookProvider provider) {
        // No remote run takes place, so callers get null instead of a result workbook.
        return null;
    }


    @Override
    public Cookie generateLoginCookie(HttpSession session) {
        return null;
    }

    @Override
    public Map<String, Object> getUseInfoParaByCookie(HttpServletRequest req) {
        // Collections.EMPTY_MAP is shared and immutable, so a caller that tries to put entries
        // into it gets UnsupportedOperationException.
        return Collections.EMPTY_MAP;
    }

}
