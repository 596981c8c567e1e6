/*
 * Finds the receiver for a request's cmd and calls it. The dealForActionCMD pair passes the
 * session id, and the other two calls go without it. Both ways go through find. find asks
 * ExtraClassManager for a plugin command matching op and cmd, and only then scans the given
 * receivers by getCMD. The op comes from the request's "op" parameter, except in
 * dealForActionDefaultCmd, where the caller passes it in.
 */
package com.fr.web.core;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the receiver of its cmd: a plugin's command for the op and cmd first, else the
 * service's own receiver of that cmd. A cmd nobody takes is ignored.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] receivers) throws Exception {
        dealForActionCMD(req, res, sessionID, receivers, NetworkHelper.getHTTPRequestParameter(req, "cmd"));
    }

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] receivers, String cmd) throws Exception {
        RequestCMDReceiver receiver = find(NetworkHelper.getHTTPRequestParameter(req, "op"), cmd, receivers);
        if (receiver != null) {
            receiver.actionCMD(req, res, sessionID);
        }
    }

    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, RequestCMDReceiver[] receivers) throws Exception {
        // The default here is null, so a request whose cmd is missing or empty reaches no
        // receiver.
        dealForActionDefaultCmd(req, res, NetworkHelper.getHTTPRequestParameter(req, "op"), receivers, null);
    }

    /**
     * @param defaultCmd the cmd taken when the request names none
     */
    public static void dealForActionDefaultCmd(HttpServletRequest req, HttpServletResponse res, String op, RequestCMDReceiver[] receivers, String defaultCmd) throws Exception {
        String cmd = NetworkHelper.getHTTPRequestParameter(req, "cmd");
        // An empty cmd counts as missing. For example, cmd="" with a default of "ah_upload" picks
        // the receiver whose getCMD is "ah_upload".
        RequestCMDReceiver receiver = find(op, StringUtils.isEmpty(cmd) ? defaultCmd : cmd, receivers);
        if (receiver != null) {
            receiver.actionCMD(req, res);
        }
    }

    private static RequestCMDReceiver find(String op, String cmd, RequestCMDReceiver[] receivers) {
        // A null cmd returns here, before the plugin lookup is asked.
        if (cmd == null) {
            return null;
        }
        RequestCMDReceiver plugin = ExtraClassManager.getInstance().getActionCMD(op, cmd);
        if (plugin != null) {
            return plugin;
        }
        // The first receiver whose getCMD equals cmd is taken, so of two with the same cmd the
        // earlier one in the array wins.
        for (int i = 0; i < receivers.length; i++) {
            if (ComparatorUtils.equals(cmd, receivers[i].getCMD())) {
                return receivers[i];
            }
        }
        return null;
    }
}
