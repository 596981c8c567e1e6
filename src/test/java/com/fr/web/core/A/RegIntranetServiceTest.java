/*
 * Calls the reg_intranet service over HTTP with company and project names in the __parameters__
 * JSON and checks the registration info returned: the names under lower-case keys, the product
 * version, a MACADDRESS entry and the web app name.
 */
package com.fr.web.core.A;

import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.web.WebTestKit;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegIntranetServiceTest {

    @Test
    public void registrationInformationFile() throws Exception {
        WebTestKit.useEnv(new HashMap<String, String>());
        Server server = WebTestKit.serve("/webroot", WebTestKit.servlet(RegIntranetService.getInstance()));
        try {
            // URL-encoded because the JSON holds quotes, braces and colons.
            String parameters = URLEncoder.encode("{\"COMPANYNAME\":\"Acme\",\"PROJECTNAME\":\"Demo\"}", "UTF-8");
            JSONObject info = new JSONObject(new String(WebTestKit.get("http://127.0.0.1:" + WebTestKit.port(server)
                    + "/webroot/ReportServer?op=reg_intranet&__parameters__=" + parameters), "UTF-8"));
            assertEquals("Acme", info.getString("companyname"));
            assertEquals("Demo", info.getString("projectname"));
            assertEquals(ProductConstants.VERSION, info.getString("VERSION"));
            assertTrue(info.has("MACADDRESS"));
            // Under the key WebReport the service gives the context name webroot, the context path
            // without its slash.
            assertEquals("webroot", info.getString("WebReport"));
        } finally {
            server.stop();
        }
    }
}
