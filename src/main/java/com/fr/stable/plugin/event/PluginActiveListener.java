/*
 * Abstract listener whose stopListen unregisters it from the PluginChangeTransponder singleton.
 */
package com.fr.stable.plugin.event;

public abstract class PluginActiveListener implements PluginActiveListenerProvider {

    public void stopListen() {
        PluginChangeTransponder.getInstance().removeListener(this);
    }
}
