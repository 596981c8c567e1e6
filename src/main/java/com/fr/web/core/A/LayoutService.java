/*
 * For op "__layout__", renders the template /com/fr/web/core/js/layout/<cmd>.html into the
 * response, with the cmd value also bound as layoutType in the template's parameter map.
 */
package com.fr.web.core.A;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutService extends NoSessionIDService {
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String layoutType = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A blank cmd, or one containing "..", returns with nothing written, keeping
        // parent-directory segments out of the template path built below.
        if (StringUtils.isBlank(layoutType) || layoutType.contains("..")) {
            return;
        }
        Map map = new HashMap();
        map.put("layoutType", layoutType);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + layoutType + ".html", pw, map);
        pw.flush();
        pw.close();
    }

    public String actionOP() {
        return "__layout__";
    }
}
