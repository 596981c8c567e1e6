/*
 * A check box editor that renders itself to an image. It picks the on or off picture from the
 * value, works out one horizontal indent from the style's alignment, and draws both the picture
 * and the label text at that indent.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.stable.CoreGraphHelper;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Editor for check boxes.
 *
 */
public class CheckBox extends ToggleButton
{

    /**
     * Loaded once when the class loads and shared with CheckBoxGroup, which marks its items with
     * the same pictures.
     */
    public static final Image CHECK_ON = BaseUtils.readImage("/com/fr/web/images/checkon.gif");
    public static final Image CHECK_OFF = BaseUtils.readImage("/com/fr/web/images/checkoff.gif");

    public static final int IMAGE_WIDTH = 13;
    public static final int IMAGE_START = 20;

    @Override
    public String getXType() {
        return "checkbox";
    }

    @Override
    public boolean equals(Object obj) {
        // Defers to the superclass and then also requires the other object to be a CheckBox.
        return super.equals(obj) && obj instanceof CheckBox;
    }

    @Override
    public BufferedImage toImage(Object value, int w, int h, Style st){
        BufferedImage bImage = CoreGraphHelper.createBufferedImage(w, h);
        Graphics g = bImage.getGraphics();
        Rectangle rect = new Rectangle(0, 0, w, h);
        Image checkImage = checkValue(value) ? CHECK_ON : CHECK_OFF;
        // The image and text share one indent. With w = 100: alignment 0 gives (100 - 13) / 2 = 43,
        // alignment 4 gives 100 - 26 = 74, and any other value gives 26.
        int indent = getPreferedWidth(BaseUtils.getAlignment4Horizontal(st), rect);

        GraphHelper.paintImageMoved(g, indent, IMAGE_START, checkImage, 1);
        paintText(st, indent, g);

        return bImage;
    }

    private void paintText(Style st, int indent, Graphics g){
        FRFont font = st.getFRFont();
        g.setColor(font.getForeground());
        // Metrics come from the font scaled to 96 dpi, and the text baseline sits one font height
        // down so the first line fits below the top edge.
        FontMetrics fm = GraphHelper.getFontMetrics(font.applyResolutionNP(96));
        GraphHelper.drawString(g, getText(), indent, fm.getHeight());
    }

    private int getPreferedWidth(final int hpos, final Rectangle rect){
        switch(hpos){
            case 0:
                return (rect.width - IMAGE_WIDTH) / 2;
            case 4:
                return rect.width - IMAGE_WIDTH * 2;
            default:
                return IMAGE_WIDTH * 2;
        }
    }

    private boolean checkValue(Object obj){
        // True only for a non-null value whose string is "true" in any case: "TRUE" shows the on
        // picture, while "1" or "yes" show the off picture.
        return obj != null && Boolean.valueOf(obj.toString()).booleanValue();
    }
}
