/*
 * Plugin contract for a clustered report server. It reports cluster state and forwards either a
 * whole servlet request or the rendering of a reportlet to another member, whose details arrive as
 * a string map. It can also run a reportlet remotely for scheduling, returning a result provider
 * built from a template provider and parameters. It starts a timer that periodically checks each
 * node's host. It turns a session into a login cookie and reads user info parameters back out of a
 * request.
 */
package com.fr.stable.fun;

import com.fr.stable.ClusterStateProvider;
import com.fr.stable.cluster.ScheduleResultWorkBookProvider;
import com.fr.stable.cluster.ScheduleTemplateWorkBookProvider;
import com.fr.stable.fun.mark.Immutable;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 分布式报表服务器的处理
 */
public interface ClusterServerProcessor extends Immutable {

    String XML_TAG = "ClusterServerProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 获取分布式服务器的状态
     * @return
     */
    ClusterStateProvider getClusterState();

    /**
     * 分发到其他的服务器
     * @param req
     * @param res
     * @param member
     * @return
     * @throws IOException
     */
    boolean dispatchToOtherMachine(HttpServletRequest req, HttpServletResponse res, Map<String,String> member) throws IOException;

    /**
     * 将Reportlet分发到其他的服务器进行渲染输出
     * @param req
     * @param res
     * @param member
     * @return
     */
    boolean dispatchReportletToMember(HttpServletRequest req, HttpServletResponse res, Map<String,String> member);

    /**
     * 将Reportlet分发给另外的服务器进行远程调度
     * @param params
     * @param reportletName
     * @param taskProvider
     * @return
     */
    ScheduleResultWorkBookProvider scheduleRemoteExecute(Map<String, Object> params, String reportletName, ScheduleTemplateWorkBookProvider taskProvider);
    
    /*
     * 启动一个定时任务，定时检查各节点的host是不是ok
     */
    void startHostHealthCheckTimer();

    Cookie generateLoginCookie(HttpSession session);

    Map<String, Object> getUseInfoParaByCookie(HttpServletRequest req);
}
