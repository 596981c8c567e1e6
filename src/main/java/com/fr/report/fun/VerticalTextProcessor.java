package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.stable.fun.mark.Immutable;

import java.awt.Font;

/**
 * 实现该方法，来完成竖排
 */
public interface VerticalTextProcessor extends Immutable {

    int CURRENT_LEVEL = 1;
    String XML_TAG = "VerticalText";

    /**
     *
     * @param value 值
     * @param style XTemplate,XCellGUIComponent的style
     * @param font  报表块的font
     * @param width 报表宽
     * @param height 报表高
     * @param hPos 水平对齐方式
     * @return
     */
    String[] process(String value, Style style, Font font, double width, double height, int hPos);

    /**
     * 从designer调用得到下拉框ComBox所需String[]
     * @return
     */
    String[] getComboxOption();
}
