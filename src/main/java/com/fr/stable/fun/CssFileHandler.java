/*
 * Sub-interface of WebFileHandler for CSS files, adding only a tag and an API level.
 */
package com.fr.stable.fun;

/**
 * css文件处理
 */
public interface CssFileHandler extends WebFileHandler {
    String XML_TAG = "CssFileHandler";

    int CURRENT_LEVEL = 1;
}
