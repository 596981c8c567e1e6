/*
 * Plugin contract whose single boolean tells whether JSON for a submit button should be built.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface MobileJSONProcessor extends Immutable {
    String XML_TAG = "MobileJSONProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 是否需要创建提交按钮的JSON
     *
     * @return 是否
     */
    boolean shouldCreateSubmitBtnJSON();
}
