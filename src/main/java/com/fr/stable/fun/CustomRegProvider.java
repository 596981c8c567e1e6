/*
 * Plugin contract exposing one key string, regKey, by which the product is meant to locate the
 * registering user.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 插件根据插件名的唯一性生成唯一的key
 * 插件系统根据插件获得的key唯一
 */
public interface CustomRegProvider extends Immutable {

    String XML_TAG = "CustomRegProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 通过key注册给产品，产品能根据这个key去定位用户
     */
    String regKey();


}
