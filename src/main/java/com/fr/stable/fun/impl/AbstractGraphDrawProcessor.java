/*
 * Base class for graph draw processors that supplies API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.GraphDrawProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractGraphDrawProcessor implements GraphDrawProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
