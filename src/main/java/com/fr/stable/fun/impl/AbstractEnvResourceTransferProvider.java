/*
 * Base class for environment resource transfer providers. It supplies API level 1 and layer index
 * -1, and it marks the provider by its class name for AbstractProvider equality.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EnvResourceTransferProvider;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractEnvResourceTransferProvider extends AbstractProvider implements EnvResourceTransferProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * This implements the interface method without an annotation and returns the same -1 default
     * as its siblings.
     */
    public int layerIndex() {
        return -1;
    }

    @Override
    public String mark4Provider() {
        return getClass().getName();
    }
}
