package com.fr.stable.fun;

/**
 * Implementations return the API level they were written against, usually their interface's
 * CURRENT_LEVEL.
 */
public interface Level {
    /**
     * 作为中间层是否存在，兼容旧的不需要直接实现该方法的插件
     *
     * @return 当前版本
     */
    int currentAPILevel();
}
