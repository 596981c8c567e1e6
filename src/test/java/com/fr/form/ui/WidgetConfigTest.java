/*
 * Checks the JSON config that each widget type adds for the web page. Every widget is named w and
 * rendered with the same fake repository and calculator. The asserts pick out the keys each type
 * adds, including defaults it was never given, such as delimiters and returnArray. They also check
 * that keys tied to unset or switched-off options are left out.
 */
package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.form.ui.reg.CustomReg;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.FakeWeb;
import org.junit.Test;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WidgetConfigTest {
    private final Repository repo = FakeWeb.repository("1", Collections.emptyMap());
    private final Calculator cal = Calculator.createCalculator();

    /**
     * The name w shows up in the config, for example as widgetUrl "widget:w".
     */
    private JSONObject config(Widget widget) throws Exception {
        widget.setWidgetName("w");
        return widget.createJSONConfig(repo, cal, null);
    }

    @Test
    public void keysEachWidgetAdds() throws Exception {
        ComboBox combo = new ComboBox();
        // The key comes from column 0 and the text from column 1, so key "1" has the text "One".
        combo.setDictionary(new TableDataDictionary(new ArrayTableData(new String[]{"k", "v"}, new Object[][]{{"1", "One"}}), 0, 1));
        combo.setWidgetValue(new WidgetValue("1"));
        combo.setWidgetName("w");
        // Called with the combo before its config is built; the controlAttr asserted below holds
        // the dictionary row and the value "1".
        combo.createValueResult(combo, cal, new JSONObject(), null);
        JSONObject jo = config(combo);
        assertEquals("combo", jo.get("type"));
        assertEquals("widget:w", jo.get("widgetUrl"));
        assertEquals(true, jo.get("needSubmit"));
        assertEquals("remote", jo.get("mode"));
        assertEquals("{\"data\":[{\"text\":\"One\",\"value\":\"1\"}],\"value\":\"1\"}", jo.get("controlAttr").toString());

        ComboCheckBox check = new ComboCheckBox();
        check.setStartSymbol("[");
        jo = config(check);
        assertEquals("tagcombocheckbox", jo.get("type"));
        // The delimiter was never set, yet it comes out as ",", and returnArray comes out true.
        assertEquals(",", jo.get("delimiter"));
        assertEquals("[", jo.get("startSymbol"));
        assertEquals(true, jo.get("returnArray"));

        CheckBoxGroup group = new CheckBoxGroup();
        group.setChooseAll(true);
        group.setReturnString(true);
        group.setDelimiter(";");
        jo = config(group);
        assertEquals(true, jo.get("chooseAll"));
        assertEquals(";", jo.get("delimiter"));
        // With returnString on, the config carries no returnArray key, and the delimiter is the
        // ";" that was set.
        assertFalse(jo.has("returnArray"));

        DateEditor date = new DateEditor();
        date.setFormatText("dd.MM.yyyy");
        date.setStartText("1970-01-01");
        date.setEndDateFM(new Formula("=\"2000-01-02\""));
        // 5000 ms after the epoch; the value is sent as a JSON object whose date_milliseconds is a
        // long.
        date.setWidgetValue(new WidgetValue(new Date(5000)));
        jo = config(date);
        assertEquals("dd.MM.yyyy", jo.get("format"));
        assertEquals(true, jo.get("customFormat"));
        // The start text in yyyy-MM-dd is shown in the custom format, so 1970-01-01 becomes
        // 01.01.1970. The end formula is evaluated and formatted the same way, giving 02.01.2000.
        assertEquals("01.01.1970", jo.get("startDate"));
        assertEquals("02.01.2000", jo.get("endDate"));
        assertEquals(5000L, ((JSONObject) jo.get("value")).get("date_milliseconds"));

        NumberEditor number = new NumberEditor();
        number.setAllowNegative(false);
        number.setMaxValue(99);
        number.setWaterMark("n");
        jo = config(number);
        // maxIntLength defaults to 32, and maxValue comes back as the double 99.0; minValue and
        // allowDecimals were not set, so their keys are absent.
        assertEquals(32, jo.get("maxIntLength"));
        assertEquals(false, jo.get("allowNegative"));
        assertEquals(99.0, jo.get("maxValue"));
        assertEquals("n", jo.get("watermark"));
        assertFalse(jo.has("minValue") || jo.has("allowDecimals"));

        TextEditor text = new TextEditor();
        text.setRegex(new CustomReg("^a+$"));
        // A watermark starting with "=" is evaluated as a formula, so "=1+1" is sent as "2".
        text.setWaterMark("=1+1");
        text.setAllowBlank(false);
        jo = config(text);
        assertEquals(true, jo.get("render"));
        assertEquals("^a+$", jo.get("regex"));
        assertEquals("2", jo.get("watermark"));
        assertEquals(false, jo.get("allowBlank"));

        TreeEditor tree = new TreeEditor();
        tree.setMultipleSelection(true);
        jo = config(tree);
        assertEquals("tree", jo.get("type"));
        // The key is spelled mutiSelection, and the tree's default delimiter is ";".
        assertEquals(true, jo.get("mutiSelection"));
        assertEquals(";", jo.get("delimiter"));
        assertTrue(jo.has("async") && jo.has("selectLeafOnly") && jo.has("returnFullPath"));
    }
}
