package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs only the session id, not the op.
 */
public abstract class NoOPService implements Service {

    /**
     * Drops the op and calls the three-argument form, which subclasses implement.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
        process(req, res, sessionID);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
