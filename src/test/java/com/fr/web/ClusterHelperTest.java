/*
 * Runs two nodes of the web app on loopback and checks cluster behavior between them. Each node
 * needs a cluster.xml naming both ports, so the order matters: A is bound, then B is launched with
 * A's port, and B prints its own bound port to a log, which the test polls. Only then is A's
 * config written and A started. The test then checks that B reads the main node's config, that
 * cluster.xml re-reads and re-writes identically, the fr_cluster self-test through each node,
 * node-prefixed attachment ids, and a session of this JVM used through node B.
 */
package com.fr.web;

import com.fr.file.ClusterConfigManager;
import com.fr.form.ui.Widget;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.stable.ProductConstants;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.A.ClusterAttachmentIdCreator;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WidgetSessionIDInfor;
import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two instances of the web app on loopback: node1 (/a) in this JVM, node2 (/b) in a child JVM.
 */
public class ClusterHelperTest {

    /**
     * A fresh folder per test holds node A's web app and home, node B's folder and node B's log;
     * JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Node B, a member of main node A: the web app copied to folder args[0]/b, node A on port args[1];
     * prints its port (it starts once A answers), then that it started; ends with its stdin.
     */
    public static void main(String[] args) throws Exception {
        // The home property is set before the web app is built, so node B's env home is
        // args[0]/home and nothing is shared with the parent's home.
        System.setProperty(ProductConstants.ENV_HOME_PROPERTY, new File(args[0], "home").getPath());
        File webapp = new File(args[0], "b");
        Server server = WebTestKit.webApp(webapp, "b");
        // cluster.xml is in place before start so the app finds it at start-up; false for selfA
        // marks node2 as this node.
        writeClusterXml(webapp, Integer.parseInt(args[1]), WebTestKit.port(server), false);
        // The parent parses this line from the log to learn B's port, which was picked freely when
        // the connector was bound.
        System.out.println("node B port=" + WebTestKit.port(server));
        server.start();
        System.out.println("node B started");
        // Reads stdin until end of stream, which keeps the node alive until the parent destroys
        // the process or closes the pipe.
        while (System.in.read() != -1) {
        }
        // exit ends the JVM even though Jetty's threads are still running.
        System.exit(0);
    }

    /**
     * Writes WEB-INF/resources/cluster.xml under webapp, with node1 as main at portA under /a and
     * node2 at portB under /b. selfA picks which of the two is marked isSelf: node A's copy passes
     * true, node B's passes false.
     */
    private static void writeClusterXml(File webapp, int portA, int portB, boolean selfA) throws Exception {
        String xml = "<ClusterConfig useCluster=\"true\" useShare=\"false\" sticky=\"false\" encode=\"false\">"
                + service("node1", selfA, true, portA, "a") + service("node2", !selfA, false, portB, "b") + "</ClusterConfig>";
        IOUtils.copy(new ByteArrayInputStream(xml.getBytes("UTF-8")), "cluster.xml", new File(webapp, "WEB-INF/resources"));
    }

    private static String service(String name, boolean self, boolean main, int port, String webApp) {
        return "<ClusterService isSelf=\"" + self + "\" isMain=\"" + main + "\" isVice=\"false\"><ServiceName>" + name
                + "</ServiceName><ip>127.0.0.1</ip><port>" + port + "</port><WebAppName>" + webApp + "</WebAppName></ClusterService>";
    }

    /**
     * The 180 s limit covers starting a child JVM and two full web apps.
     */
    @Test(timeout = 180000)
    public void clusterXmlIdsAndDispatch() throws Exception {
        // The previous home property is kept so that the finally block can restore it, or clear it
        // if it was unset.
        String envHome = System.getProperty(ProductConstants.ENV_HOME_PROPERTY);
        System.setProperty(ProductConstants.ENV_HOME_PROPERTY, folder.newFolder("home").getPath());
        File webA = new File(folder.getRoot(), "a");
        // Node A is bound but not started, so its port is known and can be passed to B before A
        // reads any config.
        Server nodeA = WebTestKit.webApp(webA, "a");
        int portA = WebTestKit.port(nodeA);
        File log = folder.newFile("b.log");
        // Node B runs this class's main in a new JVM on the same classpath, with its folder and
        // A's port as arguments. Its stdout and stderr both go to b.log, which waitFor polls.
        Process nodeB = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), ClusterHelperTest.class.getName(), folder.newFolder("b").getPath(),
                String.valueOf(portA)).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // B prints its port once bound and before starting, so that A's cluster.xml can name
            // it.
            int portB = Integer.parseInt(waitFor(nodeB, log, "node B port=(\\d+)"));
            writeClusterXml(webA, portA, portB, true);
            // the main node's config, which the member reads through RPC
            IOUtils.copy(new ByteArrayInputStream("<ReportServerParameter serverCharset=\"GBK\"/>".getBytes("UTF-8")),
                    "config.xml", new File(webA, "WEB-INF/resources"));
            // Starting A lets B finish its own start, since B only starts once A answers.
            nodeA.start();
            // The parentheses are there because waitFor returns group 1 of the match.
            waitFor(nodeB, log, "node B (started)");
            // GBK is set only in A's config.xml, so seeing it on B's error page shows that B took
            // the main node's config.
            assertTrue(new String(WebTestKit.get("http://127.0.0.1:" + portB + "/b/ReportServer?op=error"), "UTF-8").contains("charset=GBK"));
            // other tests of this JVM may have read a cluster.xml and found themselves already: read this node's
            ClusterConfigManager.getInstance().readFromInputStream(GeneralContext.getResourceStream("cluster.xml"));
            // Clearing the private isInit flag stops ClusterManager from counting as already
            // initialised from an earlier test's state.
            Field isInit = ClusterManager.class.getDeclaredField("isInit");
            isInit.setAccessible(true);
            isInit.setBoolean(ClusterManager.getInstance(), false);

            ClusterConfigManager config = ClusterConfigManager.getInstance();
            assertTrue(config.isUseCluster());
            assertEquals(String.valueOf(portB), config.getService("node2").getPort());
            assertEquals("http://127.0.0.1:" + portB + "/b/ReportServer", ClusterConfigManager.getServiceURL("node2"));
            // Writing, reading back and writing again must give the same text, so the XML round
            // trip loses nothing.
            String written = WebTestKit.toXML(config);
            config.readFromInputStream(new ByteArrayInputStream(written.getBytes("UTF-8")));
            assertEquals(written, WebTestKit.toXML(ClusterConfigManager.getInstance()));
            // Services keep their file order: node1 first, node2 second.
            assertEquals("node2", ClusterConfigManager.getInstance().getAllServiceName()[1]);

            // the serving node shows itself, then its call back to the other node
            String urlA = "http://127.0.0.1:" + portA + "/a/ReportServer?op=fr_cluster&cmd=test_c_success&sessionID=";
            String byA = new String(WebTestKit.get(urlA + "node1_7"), "UTF-8");
            assertTrue(byA, byA.contains("SELF:<br/>ServiceName:node1<br/>IP:127.0.0.1<br/>PORT:" + portA + "<br/>"));
            assertTrue(byA, byA.contains("ServiceName:node2 = 127.0.0.1:" + portB + "/b - <font color='green'>OK</font>"));
            // With the prefix node2, the request sent to A is answered by node2, as its SELF
            // section shows; it then reports its own call back to node1.
            String byB = new String(WebTestKit.get(urlA + "node2_7"), "UTF-8");
            assertTrue(byB, byB.contains("SELF:<br/>ServiceName:node2<br/>IP:127.0.0.1<br/>PORT:" + portB + "<br/>"));
            assertTrue(byB, byB.contains("ServiceName:node1 = 127.0.0.1:" + portA + "/a - <font color='green'>OK</font>"));

            // Attachment ids made in this JVM start with its service name, node1.
            assertTrue(new ClusterAttachmentIdCreator().createID().startsWith("node1_"));
            // a session opened on node1 is reached through node2
            String sessionID = SessionDealWith.generateSessionID(new WidgetSessionIDInfor(
                    Collections.<String, Object>singletonMap("size", "5"), null, Collections.<Widget>emptyList()));
            // The session is opened in this JVM, which is node A. B's answer, the value 5 of the
            // session parameter size, shows that B reached the session through the cluster.
            assertEquals("{\"result\":\"5\"}", new String(WebTestKit.get("http://127.0.0.1:" + portB
                    + "/b/ReportServer?op=fr_base&cmd=evaluate_formula&expression=size&sessionID=" + sessionID), "UTF-8"));
        } finally {
            // Cleanup runs even when an assertion fails. B is killed, the cluster config is
            // emptied so later tests in this JVM see no cluster, A is stopped and the home
            // property is put back.
            nodeB.destroy();
            ClusterConfigManager.getInstance().readFromInputStream(new ByteArrayInputStream("<ClusterConfig/>".getBytes("UTF-8")));
            nodeA.stop();
            if (envHome == null) {
                System.clearProperty(ProductConstants.ENV_HOME_PROPERTY);
            } else {
                System.setProperty(ProductConstants.ENV_HOME_PROPERTY, envHome);
            }
        }
    }

    /**
     * Polls the log every 100 ms, up to 1200 times (about two minutes), and returns group 1 of the
     * first match of regex. Each pass rereads the whole log, so a line written earlier still
     * matches. If B exits, or time runs out, it fails with the log's text.
     */
    private static String waitFor(Process process, File log, String regex) throws Exception {
        Pattern port = Pattern.compile(regex);
        for (int i = 0; i < 1200 && process.isAlive(); i++) {
            Matcher matcher = port.matcher(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            if (matcher.find()) {
                return matcher.group(1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("node B did not start:\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }
}
