/*
 * Base class for font processors that supplies API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FontProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractFontProcessor implements FontProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }
}
