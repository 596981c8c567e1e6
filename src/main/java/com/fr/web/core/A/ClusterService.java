/*
 * Routes cluster requests that need no session to one of three command objects. It does this by
 * passing the request, the response and the fixed command array to the shared no-session
 * dispatcher.
 */
package com.fr.web.core.A;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群服务
 */
public class ClusterService extends NoSessionIDService {
    private ActionNoSessionCMD[] commands = {
            new ClusterTestSuccessAction(),
            new ClusterTestAllAction(),
            new ReClusterTestCMD()
    };

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op argument is not passed on; only the request, the response and the command array
        // reach the dispatcher.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, commands);
    }

    public String actionOP() {
        return "fr_cluster";
    }
}
