/*
 * Base class for request interceptors that uses the class name as the provider mark and API level
 * 1. Both actionCMD overloads do nothing.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简化RequestInterceptor的子类.
 */
public abstract class AbstractRequestInterceptor extends AbstractProvider implements RequestInterceptor {


    @Override
    public String mark4Provider() {
        return getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    @Override
    public int layerIndex() {
        // Returns 1 here, unlike the -1 default that the other base classes return.
        return 1;
    }
}
