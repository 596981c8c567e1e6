/*
 * Plugin contract that takes a log message and is meant to put extra information before it.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

public interface DebugLogProvider extends Mutable {
    String MARK_STRING = "DebugLogProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 在之前的logger前加上额外的信息
     *
     * @param logger 内容
     */
    void addLog(String logger);
}
