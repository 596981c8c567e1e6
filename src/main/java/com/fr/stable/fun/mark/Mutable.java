package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;
import com.fr.stable.fun.Provider;

/**
 * An extension of which several implementations may be registered side by side.
 */
public interface Mutable extends Level, Provider {
}
