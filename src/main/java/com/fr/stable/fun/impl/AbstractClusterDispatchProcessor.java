/*
 * Base class for cluster dispatch processors, which let a plug-in choose the target server. It
 * supplies only API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ClusterDispatchProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 集群处理器 允许自定义服务器选择算法
 */
@API(level = 1)
public abstract class AbstractClusterDispatchProcessor implements ClusterDispatchProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
