/*
 * Builds the script and JSON forms of each hyperlink type against one fake repository, then sends
 * a real mail through a local SMTP server. The repository's session id and its single "year"
 * parameter show up in the outputs, which links these assertions to the values set in the field
 * below.
 */
package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.FakeWeb;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Test;

import java.util.Collections;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HyperlinkTest {
    /**
     * Session "7" reappears as the email JSON's sessionID, and "year" reappears as an extra
     * parameter of the reportlet and chart links.
     */
    private final Repository repo = FakeWeb.repository("7", Collections.singletonMap("year", "2020"));

    @Test
    public void hyperlinksAsScriptAndJSON() throws Exception {
        ReportletHyperlink report = new ReportletHyperlink("/demo/sales.cpt");
        report.setParameters(new Parameter[]{new Parameter("area", "east")});
        // With extended parameters on, the repository's "year" is merged with the link's own
        // "area", so the JSON parameters hold both "east" and "2020".
        report.setExtendParameters(true);
        String js = report.createJS(repo);
        assertTrue(js, js.startsWith("var as=arguments; return FR.tc(function(){FR.doHyperlinkByGet4Reportlet({"));
        assertTrue(js, js.contains("\"url\":\"reportlet:/demo/sales.cpt\""));
        JSONObject jo = report.createJSONObject(repo);
        assertEquals("report", jo.get("type"));
        assertEquals("/demo/sales.cpt", jo.get("reportlet"));
        JSONObject para = (JSONObject) jo.get("parameters");
        assertEquals("east", para.get("area"));
        assertEquals("2020", para.get("year"));

        // The ${1+1} formula inside the URL is evaluated before encoding, so the JSON url ends in
        // "n%3D2", with the whole address percent-encoded.
        WebHyperlink web = new WebHyperlink("http://example.com/q?n=${1+1}");
        assertTrue(web.createJS(repo).contains("FR.doHyperlinkByGet({"));
        jo = web.createJSONObject(repo);
        assertEquals("web", jo.get("type"));
        assertEquals("http%3A%2F%2Fexample.com%2Fq%3Fn%3D2", jo.get("url"));

        JavaScriptImpl impl = new JavaScriptImpl("alert(a)");
        impl.setParameters(new Parameter[]{new Parameter("a", "x")});
        js = impl.createJS(repo);
        // The script body sits inside a quoted eval string, which is why the expected text carries
        // escaped quotes and an escaped "\n" after "alert(a)".
        assertTrue(js, js.contains(";return eval(\"(function(a){try{alert(a)\\n}catch(ex){"));
        // The parameter value "x" is bound to the function's argument "a" through createDelegate,
        // double-escaped because it is nested within the eval string.
        assertTrue(js, js.contains(".createDelegate(this, [\\\"x\\\"], 0).apply(this, arguments)\");"));
        jo = impl.createJSONObject(repo);
        assertEquals("javascript", jo.get("type"));
        assertTrue(jo.get("script").toString().startsWith("\"(function(a){try{alert(a)"));

        ParameterJavaScript dialog = new ParameterJavaScript();
        dialog.setParameters(new Parameter[]{new Parameter("p", "1")});
        // createJS is called twice and must give the same posted parameters each time, {"p":"1"}.
        assertTrue(dialog.createJS(repo).contains("FR.doHyperlinkByPost({url:\""));
        assertTrue(dialog.createJS(repo).contains("para:{\"p\":\"1\"}"));
        assertEquals("{\"p\":\"1\"}", dialog.createJSONObject(repo).get("parameters").toString());
        assertEquals("dynamic", dialog.createJSONObject(repo).get("type"));

        // The anonymous subclass supplies the operation command, the related flag and the action
        // script, which wraps createParaJSON; that JSON carries the link's "series", the
        // repository's "year" and a "_time" key, as checked below.
        ChartHyperlink chart = new ChartHyperlink() {
            public String getChartOpCmd() {
                return "chart_link";
            }

            public boolean isRealeted() {
                return false;
            }

            protected String actionJS(Repository r) {
                try {
                    return "FR.chartLink(" + createParaJSON(r) + ")";
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        chart.setParameters(new Parameter[]{new Parameter("series", "A")});
        // No window size is set, so this checks the default window features, width 500 and height
        // 270.
        assertEquals("width=500,height=270,", chart.features4NewWindow());
        js = chart.createJS(repo);
        assertTrue(js, js.contains("\"series\":\"A\"") && js.contains("\"year\":\"2020\"") && js.contains("\"_time\":"));
        assertEquals("none", chart.createJSONObject(repo).get("type"));
    }

    @Test
    public void emailScriptSendsMail() throws Exception {
        // Port 0 lets the mail server take a free port, which is then read back when configuring
        // the email manager.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            EmailManager manager = new EmailManager();
            manager.setMailHost("127.0.0.1");
            manager.setPort(smtp.getSmtp().getPort());
            manager.setFromEmailAddress("report@test.local");
            // The manager is registered globally, and sentMail below looks it up there to find the
            // host and port.
            ConfigManager.getProviderInstance().setEmailManager(manager);
            EmailJavaScript email = new EmailJavaScript();
            email.setMailTo("boss@test.local");
            email.setTitle("Sales ${1+1}");
            email.setMainText("see the report");
            String js = email.createJS(repo);
            assertTrue(js, js.contains("FR.doEmailJavaScript({sessionID:FR.SessionMgr.getSessionID(),xml:\"<XMLable"));
            // The closing tag's slash is escaped as "<\/" inside the script string, and the call
            // ends by applying to "this" and "as".
            assertTrue(js, js.endsWith("<\\/XMLable>\"})}, this, as)"));
            JSONObject jo = email.createJSONObject(repo);
            assertEquals("boss@test.local", jo.get("mailTo"));
            assertEquals("7", jo.get("sessionID"));
            assertEquals("email", jo.get("type"));
            // The title formula is evaluated when sending, so "Sales ${1+1}" arrives as the
            // subject "Sales 2".
            email.sentMail(Calculator.createCalculator(), null, ParameterMapNameSpace.create(null));
            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("Sales 2", received[0].getSubject());
        } finally {
            // The server is stopped in finally so its port is freed even if an assertion fails.
            smtp.stop();
        }
    }
}
