package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Static helpers for images, JSON responses and formula dependences.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * Reads the image at a class path resource path ("/com/fr/..."; back slashes count as
     * slashes), or null when there is none or it is not an image.
     */
    public static BufferedImage readImage(String path) {
        InputStream in = IOUtils.readResource(path.replace('\\', '/'));
        if (in == null) {
            return null;
        }
        try {
            return IOUtils.readImage(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            // The stream is closed on every path, also after a failed read; an error from closing
            // is dropped.
            try {
                in.close();
            } catch (IOException e) {
                // already read.
            }
        }
    }

    /**
     * JSON text of a JSON object or array (its toString) with every character beyond ASCII
     * written as a \\uXXXX escape, so the response reads the same in any charset; null gives "".
     */
    public static String jsonEncode(Object json) {
        if (json == null) {
            return "";
        }
        String text = json.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append("\\u").append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The parameter names a value depends on: those of a formula (or any DependenceProvider),
     * none for a plain value.
     */
    public static String[] getDependence(Object value, CalculatorProvider calculator) {
        if (value instanceof DependenceProvider) {
            String[] dependence = ((DependenceProvider) value).dependence(calculator);
            // A null from the provider becomes an empty array, so callers never get null.
            return dependence == null ? new String[0] : dependence;
        }
        return new String[0];
    }

    /**
     * The style's horizontal alignment (a SwingConstants value), LEFT without a style.
     */
    public static int getAlignment4Horizontal(Style style) {
        return style == null ? SwingConstants.LEFT : style.getHorizontalAlignment();
    }

    /**
     * The text broken into the lines it is drawn in with the font: at its line breaks, and
     * wherever a line would get wider than width (a line keeps at least one character).
     */
    public static List<String> getLineTextList(String text, Style style, Font font, double width) {
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        List<String> lines = new ArrayList<String>();
        // "\r\n" is tried first, so it counts as one break. Limit -1 keeps trailing empty strings,
        // so a final or doubled line break gives an empty line, and empty text gives one empty
        // line.
        for (String paragraph : text.split("\r\n|\n|\r", -1)) {
            StringBuilder line = new StringBuilder();
            for (char c : paragraph.toCharArray()) {
                // The whole candidate line is measured rather than summing widths per char. A
                // single char wider than width still gets a line of its own, because an empty line
                // always takes the next char.
                if (line.length() > 0 && fm.stringWidth(line.toString() + c) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
