package com.fr.stable;

/**
 * Told when the current env has changed.
 */
public interface EnvChangedListener {

    void envChanged();
}
