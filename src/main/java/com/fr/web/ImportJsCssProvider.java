package com.fr.web;

/**
 * Web attributes that name extra JS and CSS files for the pages to import.
 */
public interface ImportJsCssProvider {

    /**
     * Each entry names one JavaScript file for the pages to import.
     */
    String[] getJSImport();

    String[] getCSSImport();
}
