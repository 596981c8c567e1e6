/*
 * A check box group editor. It holds how chosen values are returned (as an array, or as a string
 * built with a delimiter and start and end symbols) and a choose-all flag, and it emits only the
 * settings that differ from their defaults into JSON and XML. toImage walks the dictionary
 * entries, lays them out in rows capped by the columns-in-row setting, and marks an entry as
 * checked when the value, or one of its delimited parts, equals that entry's model.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Editor for check box groups.
 *
 */
public class CheckBoxGroup extends ButtonGroup
{
    /**
     * CHECKBOX_GAP is the left margin of each row and the space after each item's text; STRING_GAP
     * separates the picture from its text and is added between rows.
     */
    private static final int CHECKBOX_GAP = 10;
    private static final int STRING_GAP = 2;

    //decide whether the value that getValue returns is array;
    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    /**
     * Array mode is the default; setReturnString and isReturnString expose the inverse of this
     * flag.
     */
    private boolean returnArray = true;

    private boolean chooseAll = false;

    @Override
    public String getXType() {
        return "checkboxgroup";
    }

    public boolean isChooseAll() {
        return chooseAll;
    }

    public void setChooseAll(boolean chooseAll) {
        this.chooseAll = chooseAll;
    }

    public String getDelimiter() {
        return this.delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return this.startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getEndSymbol() {
        return this.endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    public boolean isReturnString() {
        return !returnArray;
    }

    public void setReturnString(boolean returnString) {
        this.returnArray = !returnString;
    }

    @Override
    public JSONObject createJSONConfig(Repository data, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(data, cal, nodeVisitor);

        if (isChooseAll()) {
            jo.put("chooseAll", true);
        }

        // Unlike the other keys, returnArray is sent when it holds its default true value and is
        // left out in string mode.
        if(this.returnArray == true){
            jo.put("returnArray", true);
        }

        // The delimiter is sent only when it differs from the default ",".
        if (!ComparatorUtils.equals(delimiter, ",")) {
            jo.put("delimiter", this.delimiter);
        }

        if (StringUtils.isNotEmpty(startSymbol)) {
            jo.put("startSymbol", this.startSymbol);
        }

        if (StringUtils.isNotEmpty(endSymbol)) {
            jo.put("endSymbol", this.endSymbol);
        }

        if (!ArrayUtils.isEmpty(dependence(cal))) {
            jo.put("dependence", dependence(cal));
        }
        return jo;
    }

    @Override
    public BufferedImage toImage(Object value, int w, int h, Style st){
        BufferedImage bImage = CoreGraphHelper.createBufferedImage(w, h);
        Graphics g = bImage.getGraphics();
        Rectangle rect = new Rectangle(0, 0, w, h);
        Dictionary diction = this.getDictionary();

        // Without a dictionary there is nothing to draw, so null is returned and the image made
        // above is dropped.
        if(diction == null) return null;

        // A formula result is unwrapped so that the entries are compared against its computed
        // value.
        if(value instanceof ResultFormula){
            value = ((ResultFormula)value).getResult();
        }
        Iterator<Dictionary.MV> iterator = diction.entrys(null);
        BufferedImage img = CoreGraphHelper.createBufferedImage(rect.width, rect.height);
        Graphics2D g2d = img.createGraphics();
        Font f = st.getFRFont().applyResolutionNP(96);
        FontMetrics fm = GraphHelper.getFontMetrics(f);
        paintImageMoved(fm, g2d, iterator, value, img, f, st, rect.width);

        GraphHelper.paintImageMoved(g, rect.width, rect.height, img, 1);

        return bImage;
    }

    /**
     * Lays out the entries left to right, wrapping after columnA items when columnA is above zero.
     * With a font height of 12 and columnA = 2, the first picture goes at x = 10, y = 6 and its
     * text at x = 25. The next item starts at 25 plus the text width plus 10, and the third wraps
     * to x = 10, y = 6 + 12 + 2 = 20.
     */
    private void paintImageMoved(FontMetrics fontM, Graphics2D g2d, Iterator<Dictionary.MV> iterator, Object value, BufferedImage img, Font f, Style st, double wo) {
        int startIndent = CHECKBOX_GAP;
        int columnA = this.getColumnsInRow();
        int y = fontM.getHeight() / 2;
        int column = 0;

        while(iterator.hasNext()){
            if (columnA > 0 && column >= columnA) {
                startIndent = CHECKBOX_GAP;
                y = y + fontM.getHeight();
                y += STRING_GAP;
                column = 0;
            }
            Dictionary.MV mv = iterator.next();
            g2d.drawImage(this.getCheckBoxImage(value, mv), startIndent, y, null);
            startIndent += CheckBox.IMAGE_WIDTH;
            startIndent += STRING_GAP;

            String text = String.valueOf(mv.getView());
            // Text is wrapped to the width left of the current x, and each extra line moves y down
            // by one font height; since y is shared, later items in the same row are drawn at that
            // lower y.
            List<String> lines =   BaseUtils.getLineTextList(text, st, f, wo - startIndent);

            for (int i = 0, len = lines.size(); i < len; i ++) {
                String line = lines.get(i);

                if (i != 0) {
                    y += fontM.getHeight();
                }
                this.paintShowValue(line, g2d, f, fontM, startIndent, y);
            }
            // The advance uses the width of the whole unwrapped text, not the width of the wrapped
            // lines.
            startIndent += fontM.stringWidth(text);
            startIndent += CHECKBOX_GAP;
            column ++;
        }

        img.flush();
    }

    /**
     * With delimiter ",", the value "a,b" becomes ["a","b"], so the entry whose model is "b" is
     * checked. The value "a" has no delimiter and is compared directly with each model.
     */
    private Image getCheckBoxImage(Object value, Dictionary.MV mv) {

        Object valueNew = convertStringToFArray(value);

        if (valueNew instanceof FArray) {
            return dealFArray((FArray)valueNew, mv);
        }

        return ComparatorUtils.equals(valueNew, mv.getModel()) ?
                CheckBox.CHECK_ON : CheckBox.CHECK_OFF;
    }

    private Image dealFArray(FArray value, Dictionary.MV mv) {
        int size = value.length();

        for (int i = 0; i < size; i++) {
            if (ComparatorUtils.equals(value.elementAt(i), mv.getModel())) {
                return CheckBox.CHECK_ON;
            }
        }
        return CheckBox.CHECK_OFF;
    }

    private Object convertStringToFArray(Object value) {
        if ((value instanceof String) && (((String) value).indexOf(delimiter) != -1)) {
            // Pattern.quote makes delimiters such as "|" or "." split literally rather than as
            // regex syntax.
            String[] strs = ((String) value).split(Pattern.quote(delimiter));
            value = new FArray(strs);
        }
        return value;
    }

    private void paintShowValue(String showValue, Graphics g, Font f, FontMetrics fm, int x, int y) {
        Color oc = g.getColor();
        Font oldf = g.getFont();
        g.setFont(f);
        g.setColor(Color.BLACK);
        // The text is always drawn in black at y + height / 2 + 2, whatever the style says; the
        // old colour and font are restored afterwards so later drawing on g is unchanged.
        g.drawString(showValue, x, y + fm.getHeight() / 2 + 2);
        g.setColor(oc);
        g.setFont(oldf);
    }
    
    @Override
    public Object dealWithPresentableValue(String value) throws Exception{
        // A bracketed string such as ["a","b"] is decoded into a JSONArray; anything else,
        // including null, is returned as it came.
        if(value != null && value.startsWith("[") && value.endsWith("]")){
           return (JSONArray)JSONUtils.jsonDecode(value);
        }
        return value;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // The presence of RAAttr alone switches to string mode, whatever its isArray attribute
            // says; any missing attribute keeps its current value.
            if (reader.getTagName().equals("RAAttr")) {
                this.returnArray = false;
                if (reader.getAttrAsString("delimiter", null) != null) {
                    this.delimiter = reader.getAttrAsString("delimiter", null);
                }
                if (reader.getAttrAsString("start", null) != null) {
                    this.startSymbol = reader.getAttrAsString("start", null);
                }
                if (reader.getAttrAsString("end", null) != null) {
                    this.endSymbol = reader.getAttrAsString("end", null);
                }
            } else if (reader.getTagName().equals("ChooseAll")) {
                setChooseAll(true);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Mirrors readXML: RAAttr is written only in string mode and carries only the non-default
        // attributes, and ChooseAll is an empty tag that is present only when the flag is set.
        if(!returnArray) {
            writer.startTAG("RAAttr").attr("isArray", returnArray);
            if (!",".equals(this.delimiter)) {
                writer.attr("delimiter", this.delimiter);
            }
            if (StringUtils.isNotEmpty(this.startSymbol)) {
                writer.attr("start", this.startSymbol);
            }
            if (StringUtils.isNotEmpty(this.endSymbol)) {
                writer.attr("end", this.endSymbol);
            }
            writer.end();
        }
        if (isChooseAll()) {
            writer.startTAG("ChooseAll").end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof CheckBoxGroup) &&
                super.equals(obj) &&
                ComparatorUtils.equals(delimiter, ((CheckBoxGroup)obj).delimiter) &&
                returnArray == ((CheckBoxGroup) obj).returnArray &&
                super.equals(obj);
    }

    @Override
    public int hashCode(){
        // Combines delimiter, start and end symbols with multiplier 13 (a null adds 0), then adds
        // 1 in array mode and the superclass hash.
        int hash = 7;
        hash = 13 * hash + ((delimiter != null) ? delimiter.hashCode() : 0);
        hash = 13 * hash + ((this.startSymbol != null) ? this.startSymbol.hashCode() : 0);
        hash = 13 * hash + ((this.endSymbol != null) ? this.endSymbol.hashCode() : 0);
        return hash + (this.returnArray ? 1 : 0) + super.hashCode();
    }
}
