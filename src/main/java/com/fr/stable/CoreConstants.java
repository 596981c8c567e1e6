/*
 * Collects fixed values for the core library: the charset of embedded files, path separators, and
 * the font render context used for measuring text, which has no transform, no antialiasing and no
 * fractional metrics. The int arrays list Constants codes in the order a style or alignment choice
 * is offered, so an index into an array is not the code itself. For example, UNDERLINE_STYLE_ARRAY
 * puts LINE_HAIR2 (14) at index 5, right after LINE_HAIR.
 */
package com.fr.stable;

import java.awt.font.FontRenderContext;

/**
 * 核心库的常量类
 *
 */
public class CoreConstants {

    /**
     * 嵌入文件的编码
     */
    public static final String CHARSET_OF_EMBEDDED_FILE = "UTF-8";

    /**
     * 分隔符
     */
    public static final String SEPARATOR = "/";

    /**
     * 点
     */
    public static final String DOT = ".";

    /**
     * 默认字体渲染上下文
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, false, false);


    /**
     * 下划线样式数组
     */
    public static final int[] UNDERLINE_STYLE_ARRAY = {Constants.LINE_NONE, Constants.LINE_THIN, Constants.LINE_MEDIUM,
            Constants.LINE_DASH, Constants.LINE_HAIR, Constants.LINE_HAIR2, Constants.LINE_THICK, Constants.LINE_DOUBLE,
            Constants.LINE_DOT, Constants.LINE_MEDIUM_DASH, Constants.LINE_DASH_DOT, Constants.LINE_MEDIUM_DASH_DOT,
            Constants.LINE_DASH_DOT_DOT, Constants.LINE_MEDIUM_DASH_DOT_DOT, Constants.LINE_SLANTED_DASH_DOT};


    /**
     * 图表删除线样式数组
     */
    public static final int[] STRIKE_LINE_STYLE_ARRAY_4_CHART = new int[]{
            Constants.LINE_NONE, Constants.LINE_THIN, Constants.LINE_MEDIUM, Constants.LINE_THICK
    };

    /**
     * 坐标轴样式数组
     */
    public static final int[] LINE_STYLE_ARRAY_4_AXIS = new int[]{
            Constants.LINE_NONE, Constants.LINE_THIN, Constants.LINE_MEDIUM, Constants.LINE_THICK,
            Constants.LINE_CHART_THIN_ARROW, Constants.LINE_CHART_MED_ARROW, Constants.LINE_CHART_THICK_ARROW
    };

    /**
     * 水平对齐方式数组
     */
    public static final int[] HORIZONTAL_ALIGNMENT_ARRAY = {Constants.LEFT, Constants.CENTER, Constants.RIGHT,
            Constants.DISTRIBUTED};

    /**
     * 垂直对齐方式数组
     */
    public static final int[] VERTICAL_ALIGNMENT_ARRAY = {Constants.TOP, Constants.CENTER, Constants.BOTTOM};

    /**
     * The private constructor prevents instances, because the class holds only static values.
     */
    private CoreConstants() {
    }

}
