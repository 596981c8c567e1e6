package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Produces the text of a script bundle from its files, in place of joining them.
 */
public interface Transmitter {

    /**
     * Returns the whole text of the bundle built from the given files.
     */
    String transmit(HttpServletRequest req, HttpServletResponse res, String[] files);
}
