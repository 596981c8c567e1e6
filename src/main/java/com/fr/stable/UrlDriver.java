package com.fr.stable;

/**
 * A database reached through a JDBC driver class and URL.
 */
public interface UrlDriver {

    /**
     * Fully qualified JDBC driver class name, used with the URL from getURL.
     */
    String getDriver();

    String getURL();
}
