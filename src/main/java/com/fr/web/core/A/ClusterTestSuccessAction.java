/*
 * Builds the HTML status page for "test_c_success", which ClusterTestAllAction requests from other
 * nodes. With cluster mode on, it reports whether share is on and prints this node's and the main
 * share node's details. For each service returned by getOtherServices it shows the address and the
 * reply to a "re_cluster_test" request, which ReClusterTestCMD answers with "OK". Replies print in
 * green; an IOException's message prints in red in its place without ending the loop. With cluster
 * mode off only "Cluster is close!" is printed.
 */
package com.fr.web.core.A;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.persist.AbstractClusterAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterTestSuccessAction extends AbstractClusterAction {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = res.getWriter();
        pw.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            pw.print("Cluster is start!<br/>");
            pw.print("Cluster Share is ");
            if (!ClusterConfigManager.getInstance().isUseShare()){
                pw.print("not ");
            }
            pw.print("start!<br/>");

            printSelfServiceInfo(pw);
            printMainShareServiceInfo(pw);

            pw.print("Other Server List:<br/>");
            ClusterService thisService = ClusterManager.getInstance().getSelfService();
            List serviceList = ClusterConfigManager.getInstance().getOtherServices(thisService);
            for (int i = 0; i < serviceList.size(); i++) {
                ClusterService service = (ClusterService) serviceList.get(i);
                pw.print("NO" + (i + 1) + ": ");
                pw.print("ServiceName:" + service.getServiceName() + " = "
                        + service.getIp() + ":" + service.getPort() + "/" + service.getWebAppName() + " - ");
                try {
                    // Using ReClusterTestCMD's constant keeps the command sent equal to the name
                    // that class answers to.
                    pw.print("<font color='green'>" + testOtherClusterService(service, ReClusterTestCMD.RE_CLUSTER_TEST_CMD) + "</font><br/>");
                } catch (IOException e) {
                    pw.print("<font color='red'>" + e.getMessage() + "</font><br/>");
                }
                pw.print("<br/><br/>");
            }
        } else {
            pw.print("Cluster is close!<br/>");
        }
        pw.print("</html>");
    }

    public String getCMD() {
        return "test_c_success";
    }
}
