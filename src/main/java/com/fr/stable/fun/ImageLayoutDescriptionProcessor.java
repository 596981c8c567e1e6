/*
 * Plugin contract that turns a custom image layout code into a description string, for layouts
 * that have no description of their own.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 如果第三方有新增加ImageLayout的情况，请改这个类
 */
public interface ImageLayoutDescriptionProcessor extends Immutable {

    String XML_TAG = "ImageLayoutDescriptionProcessor";

    int CURRENT_LEVEL = 1;


    /**
     * 返回自定义图片展示方式的描述
     * 有些效劳器没有对应的展示方式，getString会是错误的,展示的时候解析这部分字段而不是去请求
     *
     * @param layout 图片展示方式
     * @return
     */
    String getCustomLayoutDescription(int layout);
}
