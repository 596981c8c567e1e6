/*
 * Sub-interface of WebFileHandler for JavaScript files, adding its own tag and API level.
 */
package com.fr.stable.fun;

/**
 * js文件处理
 */
public interface JavaScriptFileHandler extends WebFileHandler {

    String XML_TAG = "JavaScriptFileHandler";

    int CURRENT_LEVEL = 1;

}
