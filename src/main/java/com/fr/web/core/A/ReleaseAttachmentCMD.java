/*
 * Command answering ah_release that removes the attachment named by the id request parameter from
 * the attachment source; nothing is written to the response.
 */
package com.fr.web.core.A;

import com.fr.cache.AttachmentSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReleaseAttachmentCMD extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// A request without an id does nothing.
		if (id != null) {
			AttachmentSource.removeAttachment(id);
		}
	}

	/**
	 * 获得Action命令
	 */
	public String getCMD() {
		return "ah_release";
	}

}
