/*
 * Base class for function definition containers. It reports API level 1 and uses the class name as
 * its provider mark, but it keeps Object's equality.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionDefContainer;
import com.fr.stable.fun.mark.API;

/**
 * 函数扩展点
 */
@API(level = 1)
public abstract class AbstractFunctionDefContainer implements FunctionDefContainer {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
