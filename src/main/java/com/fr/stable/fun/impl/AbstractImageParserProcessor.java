/*
 * Base class for image parser processors that supplies API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageParserProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractImageParserProcessor implements ImageParserProcessor {

    /**
     * Holds the same level, 1, that currentAPILevel returns.
     */
    public static final int CURRENT_LEVEL = 1;

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
