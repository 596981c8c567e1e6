/*
 * Base class for performance processors that supplies API level 1 and the default layer index of
 * -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.PerformanceProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 性能扩展类
 */

@API(level = 1)
public abstract class AbstractPerformanceProcessor implements PerformanceProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
