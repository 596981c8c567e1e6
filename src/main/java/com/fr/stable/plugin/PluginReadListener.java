/*
 * Callback told whether a config file was read normally or lazily.
 */
package com.fr.stable.plugin;

/**
 *
 * 插件管理器成功地读取到某个配置xml文件后会回调对应化的方法, interface listener
 */
public interface PluginReadListener {

    enum Status {
        NORMAL,
        LAZY
    }

    void success(Status status);


}
