/*
 * Base class for BackgroundImageDisplayModeProcessor plug-ins that fixes the API level at 1,
 * matching its annotation, and returns a default layer index of -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.BackgroundImageDisplayModeProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractBackgroundImageDisplayModeProcessor implements BackgroundImageDisplayModeProcessor {
    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
