/*
 * Starts the web application once for the whole class in an embedded Jetty server, with the env
 * home system property pointed at a temporary folder and a form colors.frm written into the copied
 * webapp, then drives each ReportServer op over HTTP GET and checks the replies. start saves the
 * earlier env home value and stop restores or clears it, so later tests see it unchanged. The
 * helpers append a query to the shared base url, require status 200, and decode image bodies as
 * ISO-8859-1 so each byte maps to one char. The last test instead drives ServerEnv directly
 * through a proxy ServletContext.
 */
package com.fr.web;

import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ServerEnv;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web application of src/main/webapp (copied, as it writes into WEB-INF) started in Jetty:
 * each web service over HTTP.
 */
public class ReportServletTest {

    /**
     * As a ClassRule the folder is created before BeforeClass and deleted after AfterClass, so the
     * home and webapp last through every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Server server;
    private static File webapp;
    private static String url;
    private static String envHome;

    @BeforeClass
    public static void start() throws Exception {
        // Kept so stop can restore it; null means the property was unset.
        envHome = System.getProperty(ProductConstants.ENV_HOME_PROPERTY);
        System.setProperty(ProductConstants.ENV_HOME_PROPERTY, folder.newFolder("home").getPath());
        webapp = new File(folder.getRoot(), "WebReport");
        server = WebTestKit.webApp(webapp, "webroot");
        File form = new File(webapp, "WEB-INF/reportlets/colors.frm");
        // FileOutputStream fails when the parent folder is missing, so reportlets is created
        // first.
        form.getParentFile().mkdirs();
        // A combo box "colors" over the dictionary R: Red, G: Green.
        write(form, "<Form><Widget class=\"com.fr.form.ui.ComboBox\"><WidgetName name=\"colors\"/>"
                + "<Dictionary class=\"com.fr.data.impl.FormulaDictionary\"><FormulaDict>=[\"R\", \"G\"]</FormulaDict>"
                + "<EFormulaDict>=IF($$$ = $red, \"Red\", \"Green\")</EFormulaDict></Dictionary></Widget></Form>");
        server.start();
        // Ends with "?" so each test appends only its query; "webroot" is the context path also
        // expected in FR.servletURL and WebReport below.
        url = "http://127.0.0.1:" + WebTestKit.port(server) + "/webroot/ReportServer?";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        if (envHome == null) {
            // clearProperty is needed because System.setProperty throws on a null value.
            System.clearProperty(ProductConstants.ENV_HOME_PROPERTY);
        } else {
            System.setProperty(ProductConstants.ENV_HOME_PROPERTY, envHome);
        }
    }

    @Test
    public void evaluateFormula() throws Exception {
        // optInt with -1 as its default makes a missing or non-numeric result fail the comparison
        // instead of throwing.
        assertEquals(6, new JSONObject(get("op=fr_base&cmd=evaluate_formula&expression=" + encode("2 * 3"))).optInt("result", -1));
        // a zero divisor gives the error value, not an infinity JSON cannot hold
        assertEquals("#VALUE!", new JSONObject(get("op=fr_base&cmd=evaluate_formula&expression=" + encode("1/0"))).getString("result"));
        // whole numbers past a long's range fall back to a double, and a double past its range is the error value
        assertEquals(9.999999998E19, new JSONObject(get("op=fr_base&cmd=evaluate_formula&expression=" + encode("9999999999*9999999999"))).get("result"));
        // $x takes the request parameter x = 1e200; its square, 1e400, exceeds the largest double
        // (about 1.8E308).
        assertEquals("#VALUE!", new JSONObject(get("op=fr_base&cmd=evaluate_formula&x=1e200&expression=" + encode("$x*$x"))).getString("result"));
    }

    @Test
    public void evaluateFormulaInSession() throws Exception {
        String sessionID = openSession();
        // The session was opened with size = 5, so size * 2 gives 10.
        assertEquals(10, new JSONObject(get("op=fr_base&cmd=evaluate_formula&sessionID=" + sessionID
                + "&expression=" + encode("size * 2"))).optInt("result", -1));
        // a session that has closed is left out, as none was given
        assertEquals(6, new JSONObject(get("op=fr_base&cmd=evaluate_formula&sessionID=closed&expression=2*3")).optInt("result", -1));
    }

    @Test
    public void evaluateFormulaWithoutExpression() throws Exception {
        // With no expression the reply is an empty JSON object.
        assertEquals("{}", get("op=fr_base&cmd=evaluate_formula"));
    }

    @Test
    public void embScripts() throws Exception {
        String js = get("op=emb&resource=finereport.js");
        // Each part is searched for only after the end of the previous match, so both presence and
        // order are checked.
        assertInOrder(js, "FR.servletURL = '/webroot/ReportServer';", "/* jquery.js */", "FR.i18n = {", "\"baseModule\":\"Base Module\"",
                "/* events.js */", "/* jquery.base.js */", "/* widget.container.js */", "/* core.bridge.js */");
    }

    @Test
    public void embStyles() throws Exception {
        assertInOrder(get("op=emb&resource=finereport.css"), "/* widget.quickgrid.css */", "/* widget.quickbutton.css */",
                "/* widget.quicklist.css */", "/* widget.container.css */", "/* widget.message.css */");
    }

    @Test
    public void embToolbarStyles() throws Exception {
        assertTrue(get("op=emb&resource=toolbar.css").contains("toolbar-image.png"));
    }

    @Test
    public void embI18n() throws Exception {
        // between keeps the text after the first "FR.i18n = " up to the last ";", which is parsed
        // as a JSON object.
        JSONObject i18n = new JSONObject(between(get("op=emb&resource=i18n.js"), "FR.i18n = ", ";"));
        assertEquals("Base Module", i18n.getString("baseModule"));
    }

    @Test
    public void resourceOfWebApp() throws Exception {
        File file = new File(webapp, "WEB-INF/resources/demo.css");
        write(file, "body {}");
        // A resource can be named by an absolute path or by a name under WEB-INF/resources; both
        // return the file's content.
        assertEquals("body {}", get("op=resource&resource=" + encode(file.getAbsolutePath())));
        assertEquals("body {}", get("op=resource&resource=demo.css"));
    }

    @Test
    public void resourceOfClassPath() throws Exception {
        // The path starting with "/" names a class path resource, returned exactly.
        assertEquals("/* jquery.base.js */\n", get("op=resource&resource=/com/fr/web/core/js/jquery.base.js"));
    }

    @Test
    public void layout() throws Exception {
        assertTrue(get("op=__layout__&cmd=border").contains("<title>border</title>"));
    }

    @Test
    public void errorPage() throws Exception {
        assertTrue(get("op=error").contains("charset=UTF-8"));
    }

    @Test
    public void unknownOpGetsErrorPage() throws Exception {
        // An op with no handler gets the same page as op=error.
        assertEquals(get("op=error"), get("op=no_such_op"));
    }

    @Test
    public void widgetData() throws Exception {
        String sessionID = openSession();
        // The dictionary's values are R and G; its display formula compares each value ($$$) with
        // the session's red = R, so R shows as "Red" and G as "Green".
        JSONArray data = new JSONArray(get("op=widget&cmd=getdata&sessionID=" + sessionID + "&widgetname=colors"));
        assertEquals(2, data.length());
        assertEquals("Red", data.getJSONObject(0).getString("text"));
        assertEquals("G", data.getJSONObject(1).getString("value"));
    }

    @Test
    public void widgetViewValue() throws Exception {
        String sessionID = openSession();
        // viewvalue maps the display text Green back to its dictionary value G.
        assertEquals("G", new JSONObject(get("op=widget&cmd=viewvalue&sessionID=" + sessionID
                + "&widgetname=colors&__text__=Green")).getString("value"));
    }

    @Test
    public void attachments() throws Exception {
        String boundary = "----b";
        // One file part named a.txt holding "hello"; the final boundary carries the trailing "--"
        // that closes the multipart body.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--" + boundary + "--\r\n";
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "op=fr_attach&cmd=ah_upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // The upload reply is a JSON array whose first entry holds the attach_id used for download
        // and release.
        String id = new JSONArray(read(connection)).getJSONObject(0).getString("attach_id");
        assertEquals("hello", get("op=fr_attach&cmd=ah_download&id=" + id));
        get("op=fr_attach&cmd=ah_release&id=" + id);
        // Once released, the download still answers 200, which read asserts, but with an empty
        // body.
        assertEquals("", get("op=fr_attach&cmd=ah_download&id=" + id));
    }

    @Test
    public void toolbarIcons() throws Exception {
        assertTrue(get("op=toolbar_icon&id=toolbar-image.png").startsWith("\u0089PNG"));
    }

    @Test
    public void registrationInformation() throws Exception {
        // The key COMPANYNAME sent in __parameters__ comes back lower-cased as companyname.
        JSONObject info = new JSONObject(get("op=reg_intranet&__parameters__=" + encode("{\"COMPANYNAME\":\"Acme\"}")));
        assertEquals("Acme", info.getString("companyname"));
        assertEquals("webroot", info.getString("WebReport"));
    }

    @Test
    public void clusterTest() throws Exception {
        assertEquals("OK", get("op=fr_cluster&cmd=re_cluster_test"));
        assertTrue(get("op=fr_cluster&cmd=test_c_all").contains("Cluster is close!"));
    }

    @Test
    public void clusterShare() throws Exception {
        String query = "op=cluster_share&CS_BOOKPATH=a.cpt&CS_VT=1&CS_SN=";
        // Both nodes ask for the same book path and both get node1, the first to ask.
        assertEquals("SN:node1", get(query + "node1"));
        assertEquals("SN:node1", get(query + "node2"));
        // the error replies reach the client
        assertTrue(get("op=cluster_share&CS_BOOKPATH=a.cpt&CS_SN=node1").startsWith("Error:"));
        // A request without CS_VT or without CS_BOOKPATH gets an "Error:" reply; a missing
        // CS_BOOKPATH gets the more specific "Request Info Error." one.
        assertTrue(get("op=cluster_share&CS_VT=1&CS_SN=node1").startsWith("Error:Request Info Error."));
    }

    @Test
    public void loggedErrorLandsInTheLogDatabase() throws Exception {
        String resource = "/com/fr/web/core/js/jquery.base.js";
        get("op=resource&encode=no-such-charset&resource=" + encode(resource));
        Connection conn = DBRecordManager.getDB().createConnection();
        try {
            PreparedStatement ps = conn.prepareStatement("select trace from fr_errrecord where msg = ?");
            ps.setString(1, resource);
            ResultSet rs = ps.executeQuery();
            // Re-runs the query every 100 ms, up to 50 times (about five seconds), because the row
            // may appear after the response; if it never does, getString fails the test.
            for (int i = 0; i < 50 && !rs.next(); i++) {
                Thread.sleep(100);
                rs = ps.executeQuery();
            }
            // The stored trace begins with the exception's class and message.
            assertTrue(rs.getString(1).startsWith("java.io.UnsupportedEncodingException: no-such-charset"));
        } finally {
            conn.close();
        }
    }

    @Test
    public void packDeployReadsTheWrittenResourceXML() throws Exception {
        // The proxy context answers getResourceAsStream for any path ending in saved.xml with
        // "<packed/>", and null for any other call.
        ServletContext war = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ServletContext.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        boolean packed = method.getName().equals("getResourceAsStream") && args[0].toString().endsWith("saved.xml");
                        return packed ? new ByteArrayInputStream("<packed/>".getBytes("UTF-8")) : null;
                    }
                });
        ServerEnv env = new ServerEnv(war);
        OutputStream out = env.writeBean("saved.xml", "resources");
        out.write("<written/>".getBytes("UTF-8"));
        out.close();
        // The read returns "<written/>" rather than the packed "<packed/>", so a bean written
        // through ServerEnv takes precedence over the context's resource.
        assertEquals("<written/>", IOUtils.inputStream2String(env.readBean("saved.xml", "resources"), "UTF-8"));
    }

    /**
     * A widget session (parameters size = 5, red = R) opened over the form colors.frm.
     */
    private static String openSession() throws Exception {
        return get("op=formlet_session&formlet=colors.frm&size=5&red=R");
    }

    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue(part + " in order", at >= 0);
            // The next search starts after this match, so overlapping or repeated parts must each
            // appear again later.
            from = at + part.length();
        }
    }

    private static String between(String text, String start, String end) {
        // The end is found with lastIndexOf, so semicolons inside the JSON do not cut it short.
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.lastIndexOf(end));
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String get(String query) throws Exception {
        return read((HttpURLConnection) new URL(url + query).openConnection());
    }

    /**
     * The body as ISO-8859-1 text when it is an image, else as UTF-8.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        // The status is checked first, as getInputStream throws for error statuses.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        String type = connection.getContentType();
        // With no content type the body is read as UTF-8.
        return new String(IOUtils.inputStream2Bytes(in), type != null && type.startsWith("image/") ? "ISO-8859-1" : "UTF-8");
    }
}
