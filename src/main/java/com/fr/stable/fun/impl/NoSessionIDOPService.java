package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs neither the session id nor the op.
 */
public abstract class NoSessionIDOPService implements Service {

    /**
     * Drops the session id and the op and calls the two-argument form that subclasses implement.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
        process(req, res);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
