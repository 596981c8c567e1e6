package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.Repository;

/**
 * Widget 一般情况下标志都是唯一的，但是在重构之后会改名，那么 WidgetSwitcher
 * 就可以做一些名称上的修改了.
 *
 */
public interface WidgetSwitcher extends Immutable {

    public static final String XML_TAG = "WidgetSwitcher";
    public static final int CURRENT_LEVEL = 1;

    /**
     * 跟踪已经新的标识
     * @param markType 标识
     * @return 新的标识
     */
    public String toNewMarkType(String markType);

    /**
     * 跟踪已经新的标识
     * @param markType 标识
     * @param repo 仓库
     * @return 新的标识
     */
    public String toNewMarkType(String markType, Repository repo);

}
