/*
 * Contract for plugin-change listeners: ordering priority, change callback, and unregistration.
 */
package com.fr.stable.plugin.event;

public interface PluginActiveListenerProvider {

    /**
     * 数值越大优先级越小
     *
     * @return  优先权
     */
    int priority() ;

    void pluginActiveStateChanged(PluginChangeEvent event);

    void stopListen();
}
