/*
 * Answers the "ah_image" command by passing the whole request and response to
 * AttachmentHelper.output, with no session needed.
 */
package com.fr.web.core.A;

import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentImageCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        AttachmentHelper.output(req, res);
    }

    public String getCMD() {
        return "ah_image";
    }
}
