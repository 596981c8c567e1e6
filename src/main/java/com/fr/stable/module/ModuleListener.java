package com.fr.stable.module;

/**
 * Told by ModuleContext around the start of each module.
 */
public interface ModuleListener {

    /**
     * Called before the module starts.
     */
    void onStartAfter(String moduleName, String className);

    /**
     * Called once the module has started.
     */
    void onStartBefore(String className, String moduleName);
}
