/*
 * Starts one Jetty web application whose plugin folder holds a working plugin, a truncated
 * plugin.xml, a plugin needing a licence and a plugin whose class fails to load, then checks how
 * each was handled at start-up. All the setup runs once in start(): the files are written and
 * compiled first, and the server starts last, so loading happens at server start. Log messages are
 * captured into LOG so tests can look for reported problems. One test deactivates the demo plugin
 * and restores it in finally, since the others expect it active.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.plugin.dependence.PluginServiceManager;
import com.fr.stable.ProductConstants;
import com.fr.stable.plugin.event.PluginActiveListener;
import com.fr.stable.plugin.event.PluginChangeEvent;
import com.fr.stable.plugin.event.PluginChangeListenerPriorityConstants;
import com.fr.stable.plugin.event.PluginChangeTransponder;
import com.fr.web.WebTestKit;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Test plugins (plugin.xml and classes compiled here) installed in WEB-INF/plugins of the web
 * application started in Jetty.
 */
public class PluginLoaderTest {

    /**
     * One temporary folder holds the env home, the web application and the generated sources, and
     * is removed after all tests of the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because it is filled by the handler added in start() and read by several tests; it
     * collects every message the product logger publishes.
     */
    private static final List<String> LOG = new ArrayList<String>();
    private static File plugins;
    private static Server server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // The env home points into the temporary folder, so the local plugin info file looked up
        // in the trial test is looked up there.
        System.setProperty(ProductConstants.ENV_HOME_PROPERTY, folder.newFolder("home").getPath());
        // The logger is reached through its private static LOGGER field so a handler can be
        // attached that copies each message into LOG.
        Field logger = FRLogger.class.getDeclaredField("LOGGER");
        logger.setAccessible(true);
        ((Logger) logger.get(FRLogger.getLogger())).addHandler(new Handler() {
            public void publish(LogRecord record) {
                LOG.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // The web application folder is named WebReport, and its plugin folder WEB-INF/plugins is
        // kept for the writes and checks that follow.
        File webapp = new File(folder.getRoot(), "WebReport");
        server = WebTestKit.webApp(webapp, "webroot");
        plugins = new File(webapp, "WEB-INF/plugins");
        // a licence file written by hand registers nothing
        write(new File(webapp, "WEB-INF/resources/report.lic"), "KEY=forged\nPROJECTNAME=forged");
        // The demo plugin declares three extensions, a service dependence, a plugin dependence
        // with no location (reported as unmet), one with a location, and a file to move after
        // install. Its function group maps DEMO_DOUBLE to Twice, which doubles its first argument,
        // so DEMO_DOUBLE(21) gives 42.
        install("demo", "<extra-core><FunctionGroup class=\"demo.Functions\"/><JavaScriptFileHandler class=\"demo.Script\"/>"
                        + "<LocaleFinder class=\"demo.Texts\"/></extra-core><dependence>"
                        + "<Item key=\"svc\" type=\"service\" location=\"resources\" class=\"demo.Service\"/>"
                        + "<Item key=\"nowhere\" type=\"plugin\"/><Item key=\"extra\" type=\"plugin\" location=\"extra/plugin.xml\"/></dependence>"
                        + "<move-after-install><File name=\"demo.xml\" dir=\"resources\"/></move-after-install>",
                "demo.Functions", "public class Functions extends com.fr.stable.fun.impl.AbstractFunctionDefContainer {"
                        + " public com.fr.stable.script.FunctionDef[] getFunctionDefs() {"
                        + " return new com.fr.stable.script.FunctionDef[] {new com.fr.stable.script.FunctionDef(\"DEMO_DOUBLE\", \"\", \"demo.Twice\")}; }"
                        + " public String getGroupName() { return \"demo\"; } }",
                "demo.Twice", "public class Twice extends com.fr.script.AbstractFunction {"
                        + " public Object run(Object[] args) { return ((Number) args[0]).intValue() * 2; }"
                        + " public Type getType() { return OTHER; }"
                        + " public String getCN() { return \"\"; } public String getEN() { return \"\"; } }",
                "demo.Script", "public class Script extends com.fr.stable.fun.impl.AbstractJavaScriptFileHandler {"
                        + " public String[] pathsForFiles() { return new String[] {\"/demo/demo.js\"}; } }",
                "demo.Texts", "public class Texts implements com.fr.stable.fun.LocaleFinder {"
                        + " public String find() { return \"demo/texts\"; } public int currentAPILevel() { return CURRENT_LEVEL; } }",
                "demo.Service", "public class Service implements com.fr.plugin.dependence.PluginServiceCreator {"
                        + " boolean started; public void startService() { started = true; } public void destroyService() {}"
                        + " public String serviceAction(String action) { return action; } public boolean serviceStarted() { return started; }"
                        + " public void cleanServiceLog() {} }");
        // The script handler names /demo/demo.js, a path that resolves inside the plugin folder,
        // and the locale finder names demo/texts, matching the properties file written next.
        write(new File(plugins, "plugin-demo/demo/demo.js"), "FR.demoPlugin = true;");
        write(new File(plugins, "plugin-demo/demo/texts.properties"), "Demo-Greeting=Hello from demo");
        write(new File(plugins, "plugin-demo/demo.xml"), "<Demo/>");
        // This is the plugin.xml that the "extra" dependence points to by location, inside the
        // demo plugin's folder.
        write(new File(plugins, "plugin-demo/extra/plugin.xml"), "<plugin><id>extra</id><name>extra plugin</name><active>yes</active>"
                + "<version>1.0</version><env-version>8.0</env-version></plugin>");
        // cut off: it is read first (folders in name order) and must not stop the others
        write(new File(plugins, "plugin-bad/plugin.xml"), "<plugin><id>bad</id><name>bad pl");
        // The Authorize annotation with a call sign key marks the plugin as needing a licence,
        // which the trial test relies on.
        install("paid", "<extra-core><Paid class=\"paid.Paid\"/></extra-core>",
                "paid.Paid", "@com.fr.stable.fun.Authorize(callSignKey = \"paid\")"
                        + " public class Paid implements com.fr.stable.fun.Level { public int currentAPILevel() { return 1; } }");
        // The throw is wrapped in if (true) because javac rejects a static initializer that cannot
        // complete normally; loading the class then fails, as the unreadable-plugin test expects.
        install("broken", "<extra-core><Broken class=\"broken.Broken\"/></extra-core>",
                "broken.Broken", "public class Broken { static { if (true) { throw new IllegalStateException(); } } }");

        // Started only after every plugin file is in place, so all of them are read during
        // start-up.
        server.start();
        url = "http://127.0.0.1:" + WebTestKit.port(server) + "/webroot/ReportServer?";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void loadsAtStartIsListedAndItsFunctionAnswers() throws Exception {
        JSONObject demo = PluginLoader.getLoader().getPluginById("demo").toJSONObject();
        assertEquals("demo plugin", demo.getString("name"));
        assertEquals("8.0", demo.getString("envversion"));
        // The extra field lists the extension tag names of extra-core, comma separated, in the
        // order they were written.
        assertEquals("FunctionGroup,JavaScriptFileHandler,LocaleFinder", demo.getString("extra"));
        assertTrue(read(new File(plugins, "pluginconfig.xml")).contains("plugin-demo"));
        assertEquals("42", new JSONObject(read(new URL(url + "op=fr_base&cmd=evaluate_formula&expression=DEMO_DOUBLE(21)")
                .openStream())).get("result").toString());
        // the script its handler adds, a file of the plugin's folder, is in the page script
        assertTrue(read(new URL(url + "op=emb&resource=finereport.js").openStream()).contains("FR.demoPlugin = true;"));
        // and the texts its locale finder names
        assertEquals("Hello from demo", Inter.getLocText("Demo-Greeting"));
        // its move-after-install file was copied into the env's resources
        assertEquals("<Demo/>", read(new File(plugins, "../resources/demo.xml")));
    }

    @Test
    public void deactivatingRemovesTheExtensionAndTellsItsListeners() throws Exception {
        // Each listener appends its own priority when told of a deactivation, so the list records
        // the order they were notified.
        List<Integer> heard = new ArrayList<Integer>();
        listen(heard, PluginChangeListenerPriorityConstants.FS_PLATE);
        listen(heard, PluginChangeListenerPriorityConstants.STABLE_FACTORY_CONTAINER);
        Plugin demo = PluginLoader.getLoader().getPluginById("demo");
        assertEquals(1, ExtraClassManager.getInstance().getArray("FunctionGroup").size());
        demo.setActive(false);
        // Writing the plugin through the env is what applies the changed active state and triggers
        // the listeners.
        FRContext.getCurrentEnv().writePlugin(demo);
        try {
            assertEquals(0, ExtraClassManager.getInstance().getArray("FunctionGroup").size());
            // FS_PLATE was registered first yet is expected second, so the order follows priority
            // rather than registration.
            assertEquals(Arrays.asList(PluginChangeListenerPriorityConstants.STABLE_FACTORY_CONTAINER,
                    PluginChangeListenerPriorityConstants.FS_PLATE), heard);
            assertTrue(read(new File(plugins, "plugin-demo/plugin.xml")).contains("<active>no</active>"));
        } finally {
            // Re-activated in finally because the other tests expect the demo extensions present
            // and the test order is not fixed.
            demo.setActive(true);
            FRContext.getCurrentEnv().writePlugin(demo);
        }
    }

    @Test
    public void unmetDependenceIsReportedAndServiceDependenceStarts() {
        assertTrue(PluginServiceManager.getService("svc").serviceStarted());
        // The "nowhere" dependence has no location, so it cannot be met and its key must show up
        // in a logged message.
        assertTrue(LOG.toString().contains("nowhere"));
    }

    @Test
    public void dependencePluginByLocationIsAddedAndCopiedIntoTheEnv() {
        assertEquals("extra plugin", PluginLoader.getLoader().getPluginById("extra").getName());
        assertTrue(new File(plugins, "plugin-extra/plugin.xml").exists());
    }

    @Test
    public void malformedPluginIsLeftOutWithAnError() {
        assertTrue(LOG.toString().contains("plugin-bad"));
        assertEquals(null, PluginLoader.getLoader().getPluginById("bad"));
    }

    @Test
    public void pluginNeedingALicenceWithoutOneIsOnTrial() {
        PluginLicense licence = PluginLicenseManager.getInstance().getPluginLicenseByID("paid");
        assertFalse(PluginLicenseManager.getInstance().isFree(PluginLoader.getLoader().getPluginById("paid")));
        assertFalse(licence.isValid());
        assertTrue(licence.isTrial());
        assertEquals("trial", licence.getLicType());
        // unregistered (no licence of the server): the trial is granted and no start time is kept
        assertTrue(licence.isAvailable());
        // A start time for a trial would be kept in this file under the env home; its absence
        // shows none was kept.
        assertFalse(new File(ProductConstants.getEnvHome(), PluginManagerHelper.LOCAL_PLUGIN_INFO).exists());
    }

    @Test
    public void unreadablePluginIsMarkedAndSkipped() throws Exception {
        Plugin broken = PluginLoader.getLoader().getPluginById("broken");
        // The class that failed in its static initializer leaves the plugin in BEYOND_SYSTEM
        // state, inactive, and its plugin.xml rewritten with active set to no.
        assertEquals(Plugin.State.BEYOND_SYSTEM, broken.getState());
        assertFalse(broken.isActive());
        assertTrue(read(new File(plugins, "plugin-broken/plugin.xml")).contains("<active>no</active>"));
    }

    /**
     * The listener is registered for plugin "demo" only, and records its priority only for events
     * where the plugin became inactive.
     */
    private static void listen(final List<Integer> heard, final int priority) {
        PluginChangeTransponder.getInstance().addSpecificListener("demo", new PluginActiveListener() {
            public int priority() {
                return priority;
            }

            public void pluginActiveStateChanged(PluginChangeEvent event) {
                if (!event.isActive()) {
                    heard.add(priority);
                }
            }
        });
    }

    /**
     * Writes plugins/plugin-ID/plugin.xml with the extra tags, and compiles the classes (name,
     * source without package line) into that folder.
     */
    private static void install(String id, String extra, String... classes) throws Exception {
        // Each plugin lives in plugins/plugin-ID, the folder name the loader and the tests use.
        File dir = new File(plugins, "plugin-" + id);
        write(new File(dir, "plugin.xml"), "<plugin><id>" + id + "</id><name>" + id + " plugin</name><active>yes</active>"
                + "<version>1.0</version><env-version>8.0</env-version><vendor>tester</vendor>" + extra + "</plugin>");
        // Annotation processing is turned off, and the classpath is the test run's, preferring the
        // one Surefire sets and falling back to java.class.path.
        List<String> args = new ArrayList<String>(Arrays.asList("-proc:none", "-d", dir.getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        // classes alternates full name and source, so i steps by two; for example,
        // "demo.Functions" goes to src/demo/Functions.java with "package demo; " prepended, and
        // its class lands in plugin-demo/demo.
        for (int i = 0; i < classes.length; i += 2) {
            File source = new File(folder.getRoot(), "src/" + classes[i].replace('.', '/') + ".java");
            // The package is the part of the name before its last dot, so every name passed must
            // have a package.
            write(source, "package " + classes[i].substring(0, classes[i].lastIndexOf('.')) + "; " + classes[i + 1]);
            args.add(source.getPath());
        }
        // The system compiler returns 0 only on success, so any compile error fails the setup.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are made first because most targets sit in folders that do not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return read(new FileInputStream(file));
    }

    private static String read(InputStream in) throws Exception {
        return IOUtils.inputStream2String(in, "UTF-8");
    }
}
