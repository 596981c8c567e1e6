/*
 * Base class for built-in CSS file handlers. It declares UTF-8 as the file encoding, and it uses
 * the class name as the provider mark, which AbstractProvider relies on for equality.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.mark.API;

/**
 * 内置css文件挂件
 */
@API(level = 1)
public abstract class AbstractCssFileHandler extends AbstractProvider implements CssFileHandler {

    @Override
    public String encode() {
        return "UTF-8";
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        // Two instances of the same subclass share this mark, so AbstractProvider treats them as
        // equal and gives them the same hash.
        return getClass().getName();
    }
}
