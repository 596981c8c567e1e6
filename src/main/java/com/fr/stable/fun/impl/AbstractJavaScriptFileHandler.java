/*
 * Base class for built-in JavaScript file handlers. It declares UTF-8 as the file encoding and
 * uses the class name as the provider mark.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.mark.API;

/**
 * 内置js文件挂件
 */
@API(level = 1)
public abstract class AbstractJavaScriptFileHandler extends AbstractProvider implements JavaScriptFileHandler {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String encode() {
        return "UTF-8";
    }

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }

}
