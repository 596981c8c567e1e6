/*
 * Base class for error handlers that reports API level 1 and layer index -1. Its error callback
 * does nothing.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.FRException;
import com.fr.stable.fun.ErrorHandler;
import com.fr.stable.fun.mark.API;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@API(level = 1)
public abstract class AbstractErrorHandler implements ErrorHandler {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * The request, response and exception are ignored and nothing is written to the response; a
     * subclass must override this to report the error.
     */
    @Override
    public void error(HttpServletRequest req, HttpServletResponse res, FRException e) {

    }

}
