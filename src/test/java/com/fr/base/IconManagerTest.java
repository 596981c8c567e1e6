/*
 * Serves IconManager through an embedded Jetty server and checks what it returns for toolbar
 * icons: a single icon by name, the vertical strip of all built-in icons, and the CSS that points
 * each icon class at its place in that strip. The strip and the CSS must agree on offsets, so both
 * are checked for the print icon. The browser passed to getCssFile is a dynamic proxy, which keeps
 * the test independent of any real browser class.
 */
package com.fr.base;

import com.fr.stable.web.BrowserProvider;
import com.fr.web.WebTestKit;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IconManagerTest {

    private static BufferedImage image(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    @Test
    public void iconStripAndCss() throws Exception {
        WebTestKit.useEnv(new HashMap<String, String>());
        Server server = WebTestKit.serve("/webroot", WebTestKit.servlet(IconManager.getIconManager()));
        try {
            String url = "http://127.0.0.1:" + WebTestKit.port(server) + "/webroot/ReportServer?op=toolbar_icon&id=";
            BufferedImage print = image(WebTestKit.get(url + "icon_name_print"));
            BufferedImage expected = BaseUtils.readImage("/com/fr/web/images/print.png");
            assertEquals(16, print.getWidth());
            // Comparing the centre pixel with the bundled print.png shows that the right image was
            // returned, not only an image of the right size.
            assertEquals(expected.getRGB(8, 8), print.getRGB(8, 8));

            // each of the 50 built-in icons takes 16px and 2px spacing; print is the 22nd
            BufferedImage strip = image(WebTestKit.get(url + "toolbar-image.png"));
            assertEquals(16, strip.getWidth());
            assertEquals(50 * 18, strip.getHeight());
            // Print is at index 21, so it starts at 21 * 18 = 378px and its centre pixel is at y =
            // 378 + 8 = 386.
            assertEquals(expected.getRGB(8, 8), strip.getRGB(8, 378 + 8));
            assertEquals(16, image(WebTestKit.get(url + "icon_name_first")).getHeight());

            // The proxy answers true for supportTransparentImage and false for every other method
            // call.
            BrowserProvider browser = (BrowserProvider) Proxy.newProxyInstance(BrowserProvider.class.getClassLoader(),
                    new Class[]{BrowserProvider.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getName().equals("supportTransparentImage");
                        }
                    });
            String css = IconManager.getIconManager().getCssFile("/webroot/ReportServer", browser);
            // The background position is the negative of the strip offset, -378px, and the URL is
            // built from the servlet path passed in.
            assertTrue(css, css.contains(".x-emb-print{background-image:url(/webroot/ReportServer?op=toolbar_icon&id=toolbar-image.png)"
                    + " !important;background-repeat:no-repeat !important;background-position:0px -378px !important;"));
            assertTrue(css, css.contains(".x-emb-first{"));
            // The upper-case action name PRINT maps to the lower-case class x-emb-print.
            assertEquals("css:x-emb-print", IconManager.getIconManager().getCssInfo("PRINT", "/webroot/ReportServer"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
