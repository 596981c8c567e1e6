/*
 * Base class for built-in parameter providers that pins the API level to the interface's
 * CURRENT_LEVEL and uses the runtime class name as the provider mark.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;

/**
 * BuiltInParametersProvider 的抽象实现，供继承
 */
@API(level = BuiltInParametersProvider.CURRENT_LEVEL)
public abstract class AbstractBuiltInParametersProvider extends AbstractProvider implements BuiltInParametersProvider {
    /**
     * 当前 API 版本
     * @return 版本号
     */
    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    /**
     * provider 名称，该名称应为唯一
     * @return 类名
     */
    @Override
    public String mark4Provider() {
        // getClass() yields the concrete subclass, so every subclass gets its own fully qualified
        // name as a mark without overriding.
        return this.getClass().getName();
    }
}
