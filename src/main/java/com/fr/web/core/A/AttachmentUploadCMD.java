/*
 * Serves the "ah_upload" command, and the inherited session-taking actionCMD leads here with the
 * session id dropped. Every part of the request is walked. Each part with a file name is read
 * fully into bytes and stored through AttachmentCacheManager, and its config is added to a JSON
 * array. Only after the loop is the array written to the response.
 */
package com.fr.web.core.A;

import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Takes the files of a multipart upload as attachments and answers their configs (with their
 * attach_id), in upload order.
 */
public class AttachmentUploadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray configs = new JSONArray();
        for (Iterator<Part> it = req.getParts().iterator(); it.hasNext(); ) {
            Part part = it.next();
            String filename = part.getSubmittedFileName();
            // A part with no submitted file name is a plain form field, so it adds no config.
            if (filename == null) {
                continue;
            }
            String contentType = part.getContentType();
            // Only a content type starting with "image/" gives "image". A missing type or one such
            // as "application/pdf" gives "other".
            String type = contentType != null && contentType.startsWith("image/") ? "image" : "other";
            InputStream in = part.getInputStream();
            try {
                Attachment attachment = AttachmentCacheManager.addAttachment(type, filename, IOUtils.inputStream2Bytes(in));
                configs.put(attachment.toConfig());
            } finally {
                in.close();
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(configs.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ah_upload";
    }
}
