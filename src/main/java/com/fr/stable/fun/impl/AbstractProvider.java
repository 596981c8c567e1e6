/*
 * Base for plug-in providers that bases identity on mark4Provider: hashCode and equals both read
 * it, so they stay consistent.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Provider;

/**
 * 扩展点插件抽象类.
 * mark4Provider 相同的实例视为相等。
 *
 */
public abstract  class AbstractProvider implements Provider {

    public int hashCode(){
        // mark4Provider must not return null, or this call throws NullPointerException.
        return this.mark4Provider().hashCode();
    }

    /**
     *
     * @param pro 比较对象
     * @return 相同mark4Provider 返回true
     */
    public boolean equals(Object pro){
        if((pro instanceof Provider)){
            // Any Provider is compared, including ones that do not extend this class; for example,
            // two instances whose mark is the same class name are equal.
            return this.mark4Provider().equals(((Provider)pro).mark4Provider());
        }
        return false;

    }
}
