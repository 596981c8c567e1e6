/*
 * Base class for data source pool processors that supplies API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.fun.mark.API;

/**
 *
 * 数据池连接的扩展点
 */
@API(level = 1)
public abstract class AbstractDataSourcePoolProcessor implements DataSourcePoolProcessor{

    /**
     * Holds the same level, 1, that currentAPILevel returns.
     */
    public static final int CURRENT_LEVEL = 1;

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
