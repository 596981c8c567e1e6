package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service: the dispatcher hands it every request whose op parameter equals actionOP().
 */
public interface Service {

    /**
     * The op value this service answers; the same string is passed on to process.
     */
    String actionOP();

    /**
     * @param sessionID the request's session id, null when it has none
     * @param op        the request's op
     */
    void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception;
}
