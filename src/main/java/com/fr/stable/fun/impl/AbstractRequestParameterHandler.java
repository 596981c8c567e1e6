/*
 * Base class for request parameter handlers that supplies API level 1 and the default layer index
 * of -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.mark.API;

/**
 * 请求参数处理扩展点.
 *
 */
@API(level = 1)
public abstract class AbstractRequestParameterHandler implements RequestParameterHandler {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }


}
