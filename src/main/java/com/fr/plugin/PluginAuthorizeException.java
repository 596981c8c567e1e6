/*
 * Exception whose message is the plugin's name followed by "Authorize failed!".
 */
package com.fr.plugin;

import com.fr.stable.plugin.PluginSimplify;

public class PluginAuthorizeException extends Exception{
    public PluginAuthorizeException(PluginSimplify plugin){
        super(plugin.getPluginName() + " Authorize failed!");
    }
}
