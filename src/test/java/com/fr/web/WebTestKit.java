/*
 * Gives tests an environment and web servers without a real installation. useEnv makes current a
 * proxy Env backed by a map of file names to XML text and registers the config provider; toXML
 * renders any XML writer to text, for tests and for written resources. serve starts Jetty with one
 * servlet, servlet wraps a Service as that servlet, and webApp binds a full copy of the web app
 * without starting it. port reads the bound port and get fetches a URL's body.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.ConfigProvider;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.IOUtils;
import com.fr.general.ManagerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.Service;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test kit: an env whose resource files live in a map, and Jetty on a free loopback port.
 */
public class WebTestKit {

    /**
     * Makes an env of the files (name to XML text) current; written resources go back into the map.
     */
    public static void useEnv(final Map<String, String> files) {
        // The same registration FakeWeb makes, repeated so that the env works even when FakeWeb is
        // never loaded.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        FRContext.setCurrentEnv((Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class[]{Env.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        String name = method.getName();
                        // Only names present in the map are served; any other resource falls
                        // through to the default answer, null.
                        if (name.equals("readResource") && files.containsKey(args[0])) {
                            return new ByteArrayInputStream(files.get(args[0]).getBytes("UTF-8"));
                        }
                        // Only the one-argument writeResource is handled. The manager names its
                        // own file, and its XML replaces that entry in the map, so a test can read
                        // back what was saved.
                        if (name.equals("writeResource") && args.length == 1) {
                            XMLFileManagerProvider manager = (XMLFileManagerProvider) args[0];
                            files.put(manager.fileName(), toXML(manager));
                            return true;
                        }
                        if (name.equals("getAppName")) {
                            return "WebReport";
                        }
                        // Every other Env method gives false for a boolean, 0 for other primitives
                        // and null for objects, instead of throwing.
                        return method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType().isPrimitive() ? (Object) 0 : null;
                    }
                }));
        ManagerFactory.registerConfigProvider((ConfigProvider) ConfigManager.getProviderInstance());
    }

    /**
     * Writes through an XMLPrintWriter over a StringWriter; the flush pushes buffered text out
     * before the string is taken.
     */
    public static String toXML(XMLWriter writer) {
        StringWriter out = new StringWriter();
        XMLPrintWriter printer = XMLPrintWriter.create(out);
        writer.writeXML(printer);
        printer.flush();
        return out.toString();
    }

    /**
     * Starts Jetty on a free loopback port, the servlet at contextPath/ReportServer.
     */
    public static Server serve(String contextPath, HttpServlet servlet) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, which port(server) reads once the server has
        // started.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath(contextPath);
        ServletHolder holder = new ServletHolder(servlet);
        // A multipart config on the servlet lets it parse multipart/form-data uploads, with
        // temporary files kept in java.io.tmpdir.
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(holder, "/ReportServer");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * Copies src/main/webapp to dir and makes Jetty serve it at /name on a free loopback port, bound
     * at once (so its port can go into config files) but not started.
     */
    public static Server webApp(File dir, String name) throws Exception {
        // The source path is relative, so tests must run from the project root.
        IOUtils.copyFilesInDirByPath("src/main/webapp", dir.getPath());
        WebAppContext context = new WebAppContext(dir.getPath(), "/" + name);
        // Parent-first class loading makes the web app use this JVM's classes, so its static
        // state, such as sessions and cluster config, is the same state the test sees.
        context.setParentLoaderPriority(true);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // open binds the port now, so port(server) is valid before start; the connector's default
        // port of 0 picks a free one.
        connector.open();
        server.addConnector(connector);
        server.setHandler(context);
        return server;
    }

    public static int port(Server server) {
        // Takes the first connector as a ServerConnector, which is what both serve and webApp add.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * A servlet handing every request to the service, as the dispatcher does for its op.
     */
    public static HttpServlet servlet(final Service service) {
        return new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) {
                try {
                    // The op request parameter is passed as the op argument, and null goes in the
                    // third argument.
                    service.process(req, res, null, req.getParameter("op"));
                } catch (Exception e) {
                    // Checked exceptions are wrapped so they can leave this servlet method.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // For a status of 400 or more, getInputStream throws an IOException, so an error
            // response fails the calling test.
            return IOUtils.inputStream2Bytes(connection.getInputStream());
        } finally {
            // disconnect runs even when reading fails.
            connection.disconnect();
        }
    }
}
