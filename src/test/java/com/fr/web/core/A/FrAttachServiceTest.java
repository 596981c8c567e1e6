/*
 * Drives the attachment service over HTTP on a single Jetty servlet. It uploads two files by
 * multipart, downloads one of them plain and both as a zip, shows an added image as bytes and as
 * Base64, releases one attachment, and exports an image that only arrives after the request has
 * been sent.
 */
package com.fr.web.core.A;

import com.fr.base.Base64;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.Base64ImageSource;
import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.web.AttachmentHelper;
import com.fr.web.WebTestKit;
import org.eclipse.jetty.server.Server;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class FrAttachServiceTest {
    /**
     * Multipart boundary; no part's content may contain it.
     */
    private static final String BOUNDARY = "----attach";

    /**
     * Builds the multipart body by hand, with one file part per name-text pair, all under the
     * field name file, then the closing delimiter. The response is parsed as a JSON array of the
     * added attachments.
     */
    private static JSONArray upload(String url, String... namesAndTexts) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "ah_upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = connection.getOutputStream();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            body.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(namesAndTexts[i]).append("\"\r\nContent-Type: text/plain\r\n\r\n").append(namesAndTexts[i + 1]).append("\r\n");
        }
        // The closing delimiter is the boundary with two extra dashes after it.
        out.write(body.append("--").append(BOUNDARY).append("--\r\n").toString().getBytes("UTF-8"));
        out.close();
        return new JSONArray(new String(IOUtils.inputStream2Bytes(connection.getInputStream()), "UTF-8"));
    }

    private static String read(ZipInputStream zip) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the current zip entry byte by byte until read returns -1 at the entry's end.
        for (int b = zip.read(); b >= 0; b = zip.read()) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void addDownloadShowReleaseAndExport() throws Exception {
        WebTestKit.useEnv(new HashMap<String, String>());
        Server server = WebTestKit.serve("/webroot", WebTestKit.servlet(FrAttachService.getInstance()));
        try {
            String url = "http://127.0.0.1:" + WebTestKit.port(server) + "/webroot/ReportServer?op=fr_attach&cmd=";
            // Both files are named b(1).txt, so the zip has to number the second.
            JSONArray added = upload(url, "b(1).txt", "first", "b(1).txt", "second");
            String id1 = added.getJSONObject(0).getString("attach_id");
            String id2 = added.getJSONObject(1).getString("attach_id");
            assertEquals("b(1).txt", AttachmentSource.getAttachment(id1).getFilename());

            assertEquals("first", new String(WebTestKit.get(url + "ah_download&id=" + id1), "UTF-8"));
            // several ids give a zip; a repeated "name(n)" is numbered on
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(WebTestKit.get(url + "ah_download&id=" + id1 + "." + id2)), Charset.forName("GBK"));
            ZipEntry entry = zip.getNextEntry();
            assertEquals("b(1).txt", entry.getName());
            assertEquals("first", read(zip));
            entry = zip.getNextEntry();
            // The repeated b(1).txt has its number raised from 1 to 2.
            assertEquals("b(2).txt", entry.getName());
            assertEquals("second", read(zip));

            // A 3×2 image is added directly rather than uploaded; its id comes from its config
            // JSON.
            Attachment image = AttachmentHelper.addAttachment(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB));
            String imageId = image.toConfig().getString("attach_id");
            BufferedImage shown = ImageIO.read(new ByteArrayInputStream(WebTestKit.get(url + "ah_image&id=" + imageId)));
            assertEquals(3, shown.getWidth());
            // ISO-8859-1 maps each byte to one char, so the Base64 text comes back unchanged.
            String base64 = new String(WebTestKit.get(url + "ah_image&format=base64&id=" + imageId), "ISO-8859-1");
            assertEquals(Base64.encode(image.getBytes()), base64);

            // The response is ignored; only the attachment store is checked after the release.
            WebTestKit.get(url + "ah_release&id=" + id1);
            assertNull(AttachmentSource.getAttachment(id1));
            assertNotNull(AttachmentSource.getAttachment(id2));

            // export_image waits until the page has sent the image
            final String chart = Base64.encode(new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB), "png");
            // The image is put 700 ms later from another thread, so the request below is already
            // waiting when it arrives. If the sleep is interrupted, nothing is put.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Base64ImageSource.putBase64Image("chart1", chart);
                }
            }.start();
            BufferedImage exported = ImageIO.read(new ByteArrayInputStream(WebTestKit.get(url + "export_image&id=chart1")));
            // The 5×4 size shows that the exported image is the one put under chart1.
            assertEquals(5, exported.getWidth());
            assertEquals(4, exported.getHeight());
        } finally {
            server.stop();
        }
    }
}
