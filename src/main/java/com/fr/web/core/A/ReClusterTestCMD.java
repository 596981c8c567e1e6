/*
 * Replies "OK" to the "re_cluster_test" command; ClusterTestSuccessAction sends this command to
 * other cluster nodes and prints whatever comes back.
 */
package com.fr.web.core.A;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReClusterTestCMD extends ActionNoSessionCMD {
    public static final String RE_CLUSTER_TEST_CMD = "re_cluster_test";

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.getWriter().print("OK");
    }

    public String getCMD() {
        return RE_CLUSTER_TEST_CMD;
    }
}
