/*
 * Listener priority values; larger numbers rank lower, per the provider contract.
 */
package com.fr.stable.plugin.event;

/**
 * <pre>
 *     设定监听器监听优先级的常量
 * </pre>
 */
public abstract class PluginChangeListenerPriorityConstants {
    public static final int STABLE_FACTORY_CONTAINER =  10001;
    public static final int FS_PLATE = 20001;
}
