package com.fr.stable.module;

/**
 * Told by ModuleContext around the start of each module.
 */
public interface ModuleListener {

    /**
     * Called once the module has started.
     */
    void onStartAfter(String moduleName, String className);

    /**
     * Called before the module starts.
     */
    void onStartBefore(String className, String moduleName);
}
