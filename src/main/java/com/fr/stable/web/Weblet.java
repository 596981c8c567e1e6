package com.fr.stable.web;

/**
 * A kind of page the web server can render for a request.
 */
public interface Weblet {
}
