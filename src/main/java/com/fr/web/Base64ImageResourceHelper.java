/*
 * Serves a stored Base64 image as a PNG response. It reads the "id" request parameter, decodes the
 * Base64 text cached for that id into an image, re-encodes it as PNG in memory and writes the
 * bytes to the response. A request without an id gets no body.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.cache.Base64ImageSource;
import com.fr.general.IOUtils;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Base64ImageResourceHelper {

    public static void output(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (id != null) {
            BufferedImage image = Base64.base64Decoder(Base64ImageSource.getBase64Image(id));
            res.setContentType("image/png");
            // The whole PNG is encoded into this buffer before any byte reaches the response
            // stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IOUtils.writeImage(image, "png", baos);
            byte[] content = baos.toByteArray();
            OutputStream os = res.getOutputStream();
            try {
                os.write(content);
            } catch (Exception e) {
            }
            try {
                os.flush();
                os.close();
            } catch (Exception e) {
            }
        }
    }
}
