/*
 * Base class for custom password encryption processors that provides API level 1, layer index -1
 * and a public clone.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractCustomPasswordCryptImpl implements CustomPasswordCryptProcessor {

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field copy. It throws CloneNotSupportedException if the
        // runtime class does not implement Cloneable.
        return super.clone();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
