/*
 * Plugin contract for font handling: it can substitute an extra loaded font for a requested Font
 * and supplies the directory that caches font files converted for the web.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.awt.Font;
import java.io.File;

/**
 * 字体相关的处理，以后中如果有字体相关的处理就在这个里面添加。
 */
public interface FontProcessor extends Immutable {
    String MARK_STRING = "FontProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 加载指定的字体
     * 增加对ctfont字体的支持
     *
     * @param f 原来字体
     * @return
     */
    Font readExtraFont(Font f);

    /**
     * 获取在web环境下转化了的字体文件夹的位置
     *
     * @return
     */
    File createFontCacheDirectory();
}
