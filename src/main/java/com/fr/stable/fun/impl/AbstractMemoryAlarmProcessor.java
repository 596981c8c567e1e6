/*
 * Base class for memory alarm processors that reports API level 1 and layer index -1, with a
 * session check that never fires.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.MemoryAlarmProcessor;
import com.fr.stable.fun.mark.API;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内存报警接口
 */

@API(level = 1)
public abstract class AbstractMemoryAlarmProcessor implements MemoryAlarmProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public boolean doSessionCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Neither the request nor the response is read, and false is always returned.
        return false;
    }
}
