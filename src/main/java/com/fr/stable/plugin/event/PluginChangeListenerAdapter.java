/*
 * Listener base that fixes priority at 0 and leaves the callback abstract.
 */
package com.fr.stable.plugin.event;

/**
 * <pre>
 * 用于监听插件激活的监听器, 优先级固定为0<br/>
 * </pre>
 */
public abstract class PluginChangeListenerAdapter extends PluginActiveListener {

    @Override
    public int priority() {
        return 0;
    }

}
