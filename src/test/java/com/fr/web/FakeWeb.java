/*
 * Builds JDK dynamic proxies standing in for a servlet request and a session repository in tests.
 * The request answers getParameter from name-value pairs and gives false, zero or null for
 * anything else, by return type. The repository answers a few fixed methods from its construction
 * arguments and returns null for the rest.
 */
package com.fr.web;

import com.fr.plugin.ExtraClassManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Requests with given parameters and a repository of a session, for tests; the request
 * parameters are read through the ExtraClassManager, registered here.
 */
public class FakeWeb {
    static {
        // Runs once when the class loads, so the registration is in place before any request from
        // this class is used.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
    }

    /**
     * Arguments go name, value, name, value. An odd count throws on the last name, and a repeated
     * name keeps its last value.
     */
    public static HttpServletRequest request(String... nameValues) {
        final Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(FakeWeb.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0])
                        : method.getReturnType() == boolean.class ? (Object) false : method.getReturnType().isPrimitive() ? (Object) 0 : null);
    }

    /**
     * checkoutObject(obj, type) gives "type:obj".
     */
    public static Repository repository(final String sessionID, final Map parameters) {
        return (Repository) Proxy.newProxyInstance(FakeWeb.class.getClassLoader(), new Class[]{Repository.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDevice": return Device.PC;
                        case "getSessionID": return sessionID;
                        // A fresh copy on each call, so a caller changing the returned map does
                        // not change later answers.
                        case "getReportParameterMap": return new HashMap(parameters);
                        case "checkoutObject": return args[1] + ":" + args[0];
                        default: return null;
                    }
                });
    }
}
