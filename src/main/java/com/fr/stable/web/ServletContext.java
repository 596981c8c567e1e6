/*
 * Static listener registry: listeners are added and shared process-wide, and the two fire methods
 * call each registered listener's matching callback.
 */
package com.fr.stable.web;

import java.util.ArrayList;
import java.util.List;

public class ServletContext {


    private static List<ServletContextListener> servletContextListeners = new ArrayList<ServletContextListener>();

    public static void addServletContextListener(ServletContextListener l) {
        servletContextListeners.add(l);
    }

    /*
     * 触发servlet 服务器停止事件
     */
    public static void fireServletStopListener() {
        // Calls listeners in registration order; one added twice runs twice, and an exception from
        // a listener stops the loop.
        for (ServletContextListener l : servletContextListeners) {
            l.onServletStop();
        }
    }

    /*
     * 触发servlet 服务器start事件
     *
     */
    public static void fireServletStartListener() {
        for (ServletContextListener l : servletContextListeners) {
            l.onServletStart();
        }
    }

}
