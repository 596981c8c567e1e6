package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.awt.Image;

/**
 * Declares no CURRENT_LEVEL; parseImage takes raw image bytes and returns an Image.
 */
public interface ImageParserProcessor extends Immutable {

    String MARK_STRING = "ImageParserProcessor";


    /**
     * 解析图片
     * 此插件请注意效率。
     *
     * @param dataIn 图片的数据
     * @return 图片对象
     */
    Image parseImage(byte[] dataIn);
}
