package com.fr.stable.fun.mark;

/**
 * An extension that does some work once it has been registered.
 */
public interface Aftermath {
    /**
     * Runs once the extension is registered, so the work can rely on that registration.
     */
    void process();
}
