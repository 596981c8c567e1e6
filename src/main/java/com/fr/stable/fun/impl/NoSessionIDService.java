package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs only the op, not the session id.
 */
public abstract class NoSessionIDService implements Service {

    /**
     * Drops the session id and calls the three-argument form, which subclasses implement.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
        process(req, res, op);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
