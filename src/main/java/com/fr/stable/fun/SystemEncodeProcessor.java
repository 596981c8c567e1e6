/*
 * Immutable plugin hook that supplies a custom command-line console encoding name, registered
 * under the XML tag CustomEncodeProcessor rather than its own name.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 如果因为系统编码问题，可以用此方法自己去指定
 *
 */
public interface SystemEncodeProcessor extends Immutable{
    public static final String XML_TAG = "CustomEncodeProcessor";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 获取自定义实现控制台的编码
     * @return 控制台的编码
     */
    public String getCommandLineEncode();
}
