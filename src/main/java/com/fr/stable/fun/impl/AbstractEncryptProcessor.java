/*
 * Base class for encryption processors that supplies API level 1 and the default layer index of
 * -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EncryptProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractEncryptProcessor implements EncryptProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

}
