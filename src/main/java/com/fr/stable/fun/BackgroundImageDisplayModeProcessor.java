package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.Repository;

/**
 * Rewrites a background image URL for its display mode; the background object is passed untyped.
 */
public interface BackgroundImageDisplayModeProcessor extends Immutable {

    String MARK_STRING = "BackgroundImageDisplayModeProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 背景图片展示模式转化
     *
     * @param req       服务器请求
     * @param background 背景图片对象
     * @param imageUrl   本地URL
     * @return 转化后的url
     */
    String changeBackgroudImageDisplayMode(Repository req, Object background, String imageUrl);
}
