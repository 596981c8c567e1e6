/*
 * Single-callback interface for reacting when a module stops.
 */
package com.fr.stable.web;

public interface ModuleStopListener {
    void onModuleStop();
}
