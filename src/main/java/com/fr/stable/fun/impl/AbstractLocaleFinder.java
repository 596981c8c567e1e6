/*
 * Base class for locale finders that reports API level 1 and uses the class name as the provider
 * mark.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.LocaleFinder;

public abstract class AbstractLocaleFinder extends AbstractProvider implements LocaleFinder {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
