/*
 * Single shared service for op "fr_attach" that routes each request to one of five attachment and
 * image command handlers through WebActionsDispatcher.dealForActionDefaultCmd, passing null as its
 * last argument.
 */
package com.fr.web.core.A;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrAttachService implements Service {
    private static FrAttachService INSTANCE = new FrAttachService();
    /**
     * Built once for the one static INSTANCE, so these handler objects are shared by all requests.
     */
    private RequestCMDReceiver[] cmdReceivers = {
            new AttachmentUploadCMD(),
            new AttachmentDownloadCMD(),
            new AttachmentImageCMD(),
            new ReleaseAttachmentCMD(),
            new ExportImageCMD()
    };

    private FrAttachService() {
    }

    public static FrAttachService getInstance() {
        return INSTANCE;
    }

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
        WebActionsDispatcher.dealForActionDefaultCmd(req, res, op, cmdReceivers, null);
    }
}
