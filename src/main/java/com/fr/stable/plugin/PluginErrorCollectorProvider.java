/*
 * Marker interface whose only member is its XML tag constant.
 */
package com.fr.stable.plugin;

public interface PluginErrorCollectorProvider {

    //identify
    public static final String XML_TAG = "PluginErrorCollector";


}
