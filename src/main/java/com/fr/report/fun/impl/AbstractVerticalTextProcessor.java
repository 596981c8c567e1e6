/*
 * Base class for vertical-text plugins that fixes API level 1 and layer index -1, leaving process
 * and getComboxOption to subclasses.
 */
package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;
import com.fr.stable.fun.mark.API;

@API(level = VerticalTextProcessor.CURRENT_LEVEL)
public abstract class AbstractVerticalTextProcessor implements VerticalTextProcessor {
     /**
     * @return API当前级别
     */
    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

}
