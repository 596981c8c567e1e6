/*
 * Base class for system encoding processors. It reports API level 1 and layer index -1 and names
 * GBK as the default encoding for command-line output.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractEncodeProcessor implements SystemEncodeProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * 返回命令行输出应该使用的编码格式.
     * <p>
     * 默认是使用GBK编码
     *
     * @return 编码
     */
    @Override
    public String getCommandLineEncode() {
        // Subclasses running where the console expects another charset must override this method.
        return "GBK";
    }

}
