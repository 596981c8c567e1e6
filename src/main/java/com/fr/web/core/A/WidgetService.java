/*
 * For op "widget", picks GetDataCMD or ViewValueCMD by the request's cmd parameter and hands the
 * request and session ID to WebActionsDispatcher.dealForActionCMD.
 */
package com.fr.web.core.A;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetService extends NoOPService {
    /**
     * Each WidgetService instance builds its own two receivers; unlike FrAttachService and
     * FrBaseService, this class has no shared singleton.
     */
    private RequestCMDReceiver[] cmdReceivers = {
            new GetDataCMD(),
            new ViewValueCMD()
    };

    public String actionOP() {
        return "widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        if (StringUtils.isEmpty(cmd)) {/*未指定cmd时默认取数据*/
            cmd = "getdata";
        }
        // Passing cmd explicitly is what makes the default take effect; the request's own
        // parameter is left unchanged.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, cmdReceivers, cmd);
    }
}
