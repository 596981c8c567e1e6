package com.fr.stable;

/**
 * 接口,标示要求软件运行中形成调试信息
 *
 */
public interface DebugAssistant {

    /**
     * 是否需要显示调试信息
     * @return 是否需要显示调试信息
     *
     */
    public boolean requireDebug();
}
