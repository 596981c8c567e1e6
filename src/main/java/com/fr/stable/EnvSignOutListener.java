package com.fr.stable;

/**
 * Told when the current env is left.
 */
public interface EnvSignOutListener {

    void envExited();
}
