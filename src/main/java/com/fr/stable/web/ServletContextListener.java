/*
 * Start and stop callbacks that ServletContext fires on every registered listener.
 */
package com.fr.stable.web;

public interface ServletContextListener {

    public void onServletStart();

    public void onServletStop();

}
