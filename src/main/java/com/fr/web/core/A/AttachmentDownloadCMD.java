/*
 * Serves the "ah_download" command by handing the request's attachment id to a downloader: a
 * plugin registered as "AttachmentDownloader" when there is one, else the default.
 */
package com.fr.web.core.A;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.fun.DefaultAttachmentDownloader;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentDownloadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String uid = WebUtils.getHTTPRequestParameter(req, "id");
        // The id is split on every literal dot, so "abc.png" gives ["abc", "png"]; both the whole
        // id and its pieces go to the downloader.
        String[] ss = uid.split("\\.");
        // 优先使用AttachmentDownloader插件，没有则用默认实现
        ExtraClassManager expand = ExtraClassManager.getInstance();
        AttachmentDownloader attachmentDownloader = (AttachmentDownloader) expand.getSingle("AttachmentDownloader");
        if (attachmentDownloader == null) {
            attachmentDownloader = DefaultAttachmentDownloader.getInstance();
        }
        attachmentDownloader.download(req, res, uid, ss);
    }

    public String getCMD() {
        return "ah_download";
    }
}
