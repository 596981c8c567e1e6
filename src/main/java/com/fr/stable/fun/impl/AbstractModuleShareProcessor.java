/*
 * Concrete default for module sharing. It returns an empty share directory, API level 1, and a
 * layer index of 0 instead of the -1 that its siblings use.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ModuleShareProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 模块共享扩展点
 */
@API(level = 1)
public class AbstractModuleShareProcessor implements ModuleShareProcessor{
    @Override
    public String getShareDir() {
        return "";
    }

    @Override
    public int layerIndex() {
        return 0;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
