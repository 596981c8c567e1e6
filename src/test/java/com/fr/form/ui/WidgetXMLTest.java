/*
 * Writes each kind of widget to XML, reads it back, and checks that the copy equals the original
 * and writes the same XML again. The widgets cover text, number, date, combo, combo check box,
 * check box, check box group, tree and name widgets. They are given values other than their
 * defaults, including listeners and values of several kinds: text, formula, date and data binding.
 */
package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.data.DataBinding;
import com.fr.form.event.Listener;
import com.fr.form.ui.reg.IDCardReg;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScriptImpl;
import com.fr.js.WebHyperlink;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class WidgetXMLTest {

    /**
     * Wraps the widget element, tagged Widget.XML_TAG, in a Form root with a fixed xmlVersion
     * attribute. The flush makes the StringWriter hold all the output before it is read.
     */
    private static String xml(Widget widget) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Form").attr("xmlVersion", "20151125");
        GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
        writer.end();
        writer.flush();
        return out.toString();
    }

    private static void roundTrip(Widget widget) throws Exception {
        String xml = xml(widget);
        // A one-element array lets the lambda hand back the widget it reads.
        final Widget[] read = new Widget[1];
        XMLableReader.createXMLableReader(new StringReader(xml)).readXMLObject(reader -> {
            // Only child nodes of the Form root hold the widget.
            if (reader.isChildNode()) {
                read[0] = (Widget) GeneralXMLTools.readXMLable(reader);
            }
        });
        // The XML is used as the failure message; the second assert checks that writing again
        // gives the same text.
        assertEquals(xml, widget, read[0]);
        assertEquals(xml, xml(read[0]));
    }

    private static FormulaDictionary dict(String produce) {
        FormulaDictionary dict = new FormulaDictionary();
        dict.setProduceFormula(produce);
        return dict;
    }

    @Test
    public void everyWidgetKeepsItsAttributes() throws Exception {
        TextEditor text = new TextEditor();
        text.setWidgetName("t");
        text.setVisible(false);
        text.getWidgetPrivilegeControl().addVisiableRole("sales");
        text.setRegex(new IDCardReg());
        text.setWaterMark("hint");
        text.setAllowBlank(false);
        text.setWidgetValue(new WidgetValue("abc"));
        JavaScriptImpl js = new JavaScriptImpl("alert(1)");
        js.setParameters(new Parameter[0]);
        // Two listeners on the same AFTEREDIT event, one running script and one a hyperlink, both
        // go through the round trip.
        text.addListener(new Listener(Widget.AFTEREDIT, js));
        WebHyperlink web = new WebHyperlink("http://localhost/help", "_self");
        web.setParameters(new Parameter[0]);
        text.addListener(new Listener(Widget.AFTEREDIT, web));
        roundTrip(text);

        NumberEditor number = new NumberEditor();
        number.setMaxDecimalLength(2);
        number.setMinValue(-5);
        number.setWaterMark("n");
        // A number editor's value is a formula here, not a number.
        number.setWidgetValue(new WidgetValue(new Formula("=1+1")));
        roundTrip(number);

        DateEditor date = new DateEditor();
        date.setFormatText("yyyy/MM/dd");
        date.setStartText("2020-01-01");
        date.setEndDateFM(new Formula("=today()"));
        date.setReturnDate(true);
        date.setWidgetValue(new WidgetValue(new Date(0)));
        roundTrip(date);

        ComboBox combo = new ComboBox();
        combo.setDictionary(dict("=[1,2]"));
        combo.setCustomData(true);
        combo.setDirectEdit(false);
        roundTrip(combo);

        ComboCheckBox check = new ComboCheckBox();
        check.setReturnString(true);
        check.setDelimiter("|");
        check.setSupportTag(false);
        roundTrip(check);

        CheckBox box = new CheckBox();
        box.setText("agree");
        roundTrip(box);

        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("id", String.class);
        table.addRow(Arrays.asList("a"));
        CheckBoxGroup group = new CheckBoxGroup();
        group.setDictionary(new TableDataDictionary(table, 0, 0));
        group.setChooseAll(true);
        group.setReturnString(true);
        group.setColumnsInRow(2);
        // The value is a binding to column id of data set ds1, not a constant.
        group.setWidgetValue(new WidgetValue(new DataBinding("ds1", "id")));
        roundTrip(group);

        TreeEditor tree = new TreeEditor();
        tree.setMultipleSelection(true);
        tree.setAjax(false);
        tree.setPerformanceFirst(true);
        // Two levels, each backed by its own formula dictionary.
        tree.setTreeNodeAttr(new TreeNodeAttr[]{new TreeNodeAttr(dict("=['a']")), new TreeNodeAttr(dict("=['b']"))});
        roundTrip(tree);

        // A widget that holds only a name.
        roundTrip(new NameWidget("shared"));
    }
}
