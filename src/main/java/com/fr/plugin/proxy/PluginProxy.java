/*
 * Marks a proxy that can hand back the object it wraps.
 */
package com.fr.plugin.proxy;

public interface PluginProxy {

    Object getOriObject();
}
