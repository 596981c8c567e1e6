/*
 * Plugin contract naming a root directory whose resources stay shared after a module upgrade, so
 * that other plugins can still reach the original resource paths.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 在模块升级情况下 如果是SPI已经固定的情况
 * 那么就需要留接口出来处理资源共享
 * 让其他插件也可以引用到原来的路径资源
 *
 */
public interface ModuleShareProcessor extends Immutable {

    String XML_TAG = "ModuleShareProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * Do-nothing default that returns an empty share directory, a layer index of 0 and the
     * interface's CURRENT_LEVEL.
     */
    ModuleShareProcessor EMPTY = new ModuleShareProcessor() {
        @Override
        public String getShareDir() {
            return "";
        }

        @Override
        public int layerIndex() {
            return 0;
        }

        @Override
        public int currentAPILevel() {
            return CURRENT_LEVEL;
        }
    };

    /**
     * 获取模块共享的根路径
     * @return
     */
    String getShareDir();
}
