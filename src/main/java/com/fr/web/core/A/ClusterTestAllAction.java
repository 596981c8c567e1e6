/*
 * Renders an HTML diagnostic page for "test_c_all". With cluster mode on, it prints this node's
 * and the main share node's details through inherited helpers. It then lists each service returned
 * by getOtherServices with its address and the reply to a "test_c_success" request sent to it. An
 * IOException from one service is printed in that entry's place and the loop goes on, so one
 * unreachable node does not stop the page. With cluster mode off it prints only that the cluster
 * is closed.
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

public class ClusterTestAllAction extends AbstractClusterAction {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = res.getWriter();
        pw.print("<html>");
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            pw.print("Cluster is start<br/>");
            printSelfServiceInfo(pw);
            printMainShareServiceInfo(pw);

            pw.print("Other Server List:<br/>");
            ClusterService thisService = ClusterManager.getInstance().getSelfService();
            List serviceList = ClusterConfigManager.getInstance().getOtherServices(thisService);
            for (int i = 0; i < serviceList.size(); i++) {
                ClusterService service = (ClusterService) serviceList.get(i);
                // The index is shifted by one for display, so entries read NO1, NO2 and so on.
                pw.print("NO" + (i + 1) + ": ");
                pw.print("ServiceName:" + service.getServiceName() + " = "
                        + service.getIp() + ":" + service.getPort() + "/" + service.getWebAppName() + "<br/>");
                pw.print("------------------------------------------<br/>");
                pw.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    pw.print(testOtherClusterService(service, "test_c_success") + "<br/>");
                } catch (IOException e) {
                    pw.print(e.getMessage() + "<br/>");
                }
                pw.print("------------------------------------------<br/>");
                pw.print("<br/><br/><br/><br/>");
            }
        } else {
            pw.print("Cluster is close!<br/>");
        }
        pw.print("</html>");
    }

    public String getCMD() {
        return "test_c_all";
    }
}
