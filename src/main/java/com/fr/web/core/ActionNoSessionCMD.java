package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that needs no session id: called with one, it just ignores it. Subclasses override
 * either actionCMD.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    /**
     * The session id is dropped, so such a command cannot reach the session through it.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }
}
