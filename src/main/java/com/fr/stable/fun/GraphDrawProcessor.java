package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.awt.Graphics;
import java.awt.Image;

/**
 * 图形渲染
 */
public interface GraphDrawProcessor extends Immutable {
    /**
     * paintImage takes position, size, layout, viewFRObject and resolutionScaling, all as ints.
     */
    String XML_TAG = "GraphDrawProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 绘制图形
     *
     * @param g
     * @param x
     * @param y
     * @param image
     * @param layout
     * @param viewFRObject
     */
    void paintImage(Graphics g, int x, int y, Image image, int width, int height, int layout, int viewFRObject, int resolutionScaling);
}
