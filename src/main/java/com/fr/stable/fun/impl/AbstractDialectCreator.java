/*
 * Base class for custom dialect creators. It reports API level 1 and marks each provider by its
 * runtime class name, which AbstractProvider uses for equals and hashCode.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.mark.API;

/**
 * 自定义Dialect的创建
 */
@API(level = 1)
public abstract class AbstractDialectCreator extends AbstractProvider implements DialectCreator {
    /**
     * 当前API等级
     *
     * @return 等级
     */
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
