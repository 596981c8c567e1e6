/*
 * Downloads a single attachment by saving its bytes into the web report directory under the
 * attachment's bare filename. It then answers with JSON whose url field points to that file under
 * the request's context path. The browser side is driven by a _g().downloadByAddress call built
 * from the path, and any request not naming exactly one id produces no output.
 */
package com.fr.web.fun;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.fun.impl.AbstractAttachmentDownloader;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RailwayAttachmentDownloader extends AbstractAttachmentDownloader {

    @Override
    public String createDownloadScript(String path) {
        return "_g().downloadByAddress('" + path + "')";
    }

    @Override
    public void download(HttpServletRequest req, HttpServletResponse res, String aid, String[] allAids) throws Exception {
        if (allAids.length == 1) {
            Attachment attachment = AttachmentSource.getAttachment(aid);
            if (attachment != null) {
                byte[] data = attachment.getBytes();

                // getName keeps only the last path segment, so x/y/report.pdf is stored as
                // report.pdf, overwriting any file of that name.
                String fileName = new File(attachment.getFilename()).getName();
                String path = GeneralContext.getEnvProvider().getWebReportPath() + "/" + fileName;
                File file = new File(path);
                OutputStream out = new FileOutputStream(file);
                out.write(data);
                out.flush();
                out.close();
                // Deletion is deferred until the JVM exits, so written files stay on disk until
                // then.
                file.deleteOnExit();

                // With context path /app, the returned url is /app/report.pdf.
                String downOpenPath = req.getContextPath() + "/" + fileName;
                JSONObject jo = new JSONObject();
                jo.put("url", downOpenPath);
                PrintWriter writer = WebUtils.createPrintWriter(res);
                jo.write(writer);
                writer.flush();
                writer.close();
            }
        }
    }
}
