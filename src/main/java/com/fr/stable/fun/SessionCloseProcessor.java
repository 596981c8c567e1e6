/*
 * Immutable plugin hook holding a single callback that is run once a session has been closed.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * session关闭以后调用
 */
public interface SessionCloseProcessor extends Immutable {

    public static final String XML_TAG = "SessionCloseProcessor";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * Session 关闭后，执行action.
     */
    void actionAfterSessionClose();
}
