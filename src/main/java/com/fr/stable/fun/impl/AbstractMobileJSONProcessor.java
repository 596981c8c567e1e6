/*
 * Base class for mobile JSON processors that reports API level 1 and does not create submit-button
 * JSON.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.MobileJSONProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractMobileJSONProcessor implements MobileJSONProcessor {
    @Override
    public boolean shouldCreateSubmitBtnJSON() {
        return false;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

}
