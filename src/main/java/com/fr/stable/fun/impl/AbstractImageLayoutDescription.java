/*
 * Default implementation of custom image layout descriptions. It reports API level 1 and layer
 * index -1 and gives an empty description for every layout code.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 自定义图片布局描述的默认实现
 */
@API(level = 1)
public abstract class AbstractImageLayoutDescription implements ImageLayoutDescriptionProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public String getCustomLayoutDescription(int layout) {
        // The layout code is ignored, so any value, including unknown ones, yields "".
        return "";
    }
}
