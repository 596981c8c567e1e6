/*
 * Plugin contract returning a string-to-string map of icons, whose keys and values implementations
 * define.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import java.util.Map;

/**
 * 提供图标
 */
public interface IconProvider extends Mutable {

    String XML_TAG = "IconProvider";

    int CURRENT_LEVEL = 1;


    /**
     * 返回图标的映射
     *
     * @return
     */
    public Map<String, String> map4Icons();

}
