/*
 * Base class for log providers that reports API level 1 and marks each provider by its class name
 * for AbstractProvider equality.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.LogProvider;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractLogProvider extends AbstractProvider implements LogProvider {

    /**
     * 当前API等级
     *
     * @return 等级
     */
    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 标记插件的唯一ID
     * 插件作者应该确保这个ID唯一
     *
     * @return 插件ID
     */
    @Override
    public String mark4Provider() {
        return getClass().getName();
    }
}
