package com.fr.web;

import com.fr.file.ClusterConfigManager;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.A.ClusterAttachmentIdCreator;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClusterHelperTest {

    /** A node: serves the request itself unless ClusterHelper forwards it. */
    private static HttpServlet node() {
        return new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
                if (!ClusterHelper.checkClusterDispatch(req, res, req.getParameter("op"), req.getParameter("sessionID"), null)) {
                    res.getWriter().print("served by " + req.getLocalPort());
                }
            }
        };
    }

    private static String service(String name, boolean self, int port, String webApp) {
        return "<ClusterService isSelf=\"" + self + "\" isMain=\"false\" isVice=\"false\"><ServiceName>" + name
                + "</ServiceName><ip>127.0.0.1</ip><port>" + port + "</port><WebAppName>" + webApp + "</WebAppName></ClusterService>";
    }

    @Test
    public void clusterXmlIdsAndDispatch() throws Exception {
        Server nodeA = WebTestKit.serve("/a", node());
        Server nodeB = WebTestKit.serve("/b", node());
        try {
            int portA = WebTestKit.port(nodeA);
            int portB = WebTestKit.port(nodeB);
            String xml = "<ClusterConfig useCluster=\"true\" useShare=\"false\" sticky=\"false\" encode=\"false\">"
                    + service("node1", true, portA, "a") + service("node2", false, portB, "b") + "</ClusterConfig>";
            Map<String, String> files = new HashMap<String, String>();
            files.put("cluster.xml", xml);
            WebTestKit.useEnv(files);
            ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            // requests of other tests may have set this node up already: let it find itself again
            Field isInit = ClusterManager.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(ClusterManager.getInstance(), false);

            ClusterConfigManager config = ClusterConfigManager.getInstance();
            assertTrue(config.isUseCluster());
            assertEquals(String.valueOf(portB), config.getService("node2").getPort());
            assertEquals("http://127.0.0.1:" + portB + "/b/ReportServer", ClusterConfigManager.getServiceURL("node2"));
            String written = WebTestKit.toXML(config);
            config.readFromInputStream(new ByteArrayInputStream(written.getBytes("UTF-8")));
            assertEquals(written, WebTestKit.toXML(ClusterConfigManager.getInstance()));
            assertEquals("node2", ClusterConfigManager.getInstance().getAllServiceName()[1]);

            String urlA = "http://127.0.0.1:" + portA + "/a/ReportServer?op=view&sessionID=";
            assertEquals("served by " + portA, new String(WebTestKit.get(urlA + "node1_7")));
            assertEquals("served by " + portB, new String(WebTestKit.get(urlA + "node2_7")));

            assertTrue(new ClusterAttachmentIdCreator().createID().startsWith("node1_"));
        } finally {
            ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream("<ClusterConfig/>".getBytes("UTF-8")));
            nodeA.stop();
            nodeB.stop();
        }
    }
}
