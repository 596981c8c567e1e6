/*
 * Base class for icon providers. It reports API level 1, uses the class name as the provider mark,
 * and supplies an empty icon map by default.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.mark.API;

import java.util.HashMap;
import java.util.Map;

@API(level = 1)
public abstract class AbstractIconProvider extends AbstractProvider implements IconProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Map<String, String> map4Icons() {
        // A new mutable HashMap is created on each call, so a caller can add entries without
        // affecting later calls or other callers.
        return new HashMap<String, String>();
    }

    /**
     * 标记插件的唯一ID
     * 插件作者应该确保这个ID唯一
     *
     * @return 插件ID
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
