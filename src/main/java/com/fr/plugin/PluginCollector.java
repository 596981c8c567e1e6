/*
 * Records the names of plugins whose API level is below what a caller requires, through one shared
 * instance. isError compares the levels and adds the name to a set, isCorrect negates it, and
 * getErrorPlugins returns an array copy of the set. A listener registered in the static block
 * clears the set when the environment is about to change.
 */
package com.fr.plugin;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.fun.Level;
import com.fr.stable.plugin.PluginErrorCollectorProvider;

import java.util.HashSet;
import java.util.Set;

public class PluginCollector implements PluginErrorCollectorProvider {

    private static PluginCollector collector;

    private Set<String> errors = new HashSet<String>();

    static {
        // The listener reads the static collector field when it fires, not when it is registered.
        GeneralContext.addEnvWillChangedListener(PluginCollector.class.getName(), new EnvChangedListener(){
            @Override
            public void envChanged() {
                PluginCollector.collector.envChanged();
            }
        });
        collector = new PluginCollector();
    }

    public static PluginCollector getCollector(){
        return collector;
    }

    private void envChanged(){
        errors.clear();
    }

    public boolean isCorrect(Level level, int requiredLevel, String pluginName) {
        return !isError(level, requiredLevel, pluginName);
    }

    public boolean isError(Level level, int requiredLevel, String pluginName) {
        // Example: level 0 against required 1 records the name and returns true; equal levels
        // pass.
        if(level.currentAPILevel() < requiredLevel){
            collect(pluginName);
            return true;
        }
        return false;
    }

    private void collect(String pluginName){
        errors.add(pluginName);
    }

    public String[] getErrorPlugins() {
        return errors.toArray(new String[errors.size()]);
    }

}
