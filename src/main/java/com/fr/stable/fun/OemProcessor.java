/*
 * Immutable plugin contract with no methods yet, defining only an API level.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface OemProcessor extends Immutable {
    int CURRENT_LEVEL = 1;
    // 占位接口，暂无方法
}
