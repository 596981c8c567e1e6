/*
 * Base class for custom registration providers that supplies API level 1 and the default layer
 * index of -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.mark.API;

/**
 * 自定义注册扩展点抽象类
 */
@API(level = 1)
public abstract class AbstractCustomRegProvider implements CustomRegProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

}
