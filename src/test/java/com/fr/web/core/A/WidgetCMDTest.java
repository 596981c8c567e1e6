/*
 * Covers widget commands and widget config. The first test opens a widget session holding a combo
 * box whose dictionary maps 1 to One and 2 to Two, finds the box by name through the session, and
 * has ViewValueCMD turn a text into its value and a value into its text. The second loads
 * widgets.xml from a map-backed env, checks that a named config builds its widget, and checks that
 * a failed read changes neither the configs nor the stored file.
 */
package com.fr.web.core.A;

import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.NumberEditor;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.web.FakeWeb;
import com.fr.web.WebTestKit;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WidgetSessionIDInfor;
import org.junit.Test;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class WidgetCMDTest {

    @Test
    public void viewValueFindsTheValueOfAValueOrText() throws Exception {
        ComboBox combo = new ComboBox();
        combo.setWidgetName("num");
        combo.setDictionary(new TableDataDictionary(new ArrayTableData(new String[]{"k", "v"},
                new Object[][]{{1, "One"}, {2, "Two"}}), 0, 1));
        WidgetSessionIDInfor session = new WidgetSessionIDInfor(null, null, Arrays.<Widget>asList(combo, new TextEditor()));
        String id = SessionDealWith.generateSessionID(session);
        // The lookup by widgetname ignores case: NUM finds the widget named num.
        assertSame(combo, ((WidgetSessionIDInfor) SessionDealWith.getSessionIDInfor(id)).inspectWidget(FakeWeb.request("widgetname", "NUM"), null));

        ViewValueCMD cmd = new ViewValueCMD();
        // Text Two gives its key, the number 2; value 1 gives the text One.
        assertEquals("{\"value\":2}", cmd.buildResult(FakeWeb.request("__text__", "Two"), null, session, combo));
        assertEquals("{\"value\":\"One\"}", cmd.buildResult(FakeWeb.request("__value__", "1"), null, session, combo));
        // A value missing from the dictionary, or a widget with no dictionary, gives an empty
        // object.
        assertEquals("{}", cmd.buildResult(FakeWeb.request("__value__", "3"), null, session, combo));
        assertEquals("{}", cmd.buildResult(FakeWeb.request("__value__", "1"), null, session, new TextEditor()));

        // Closing removes the session, so a lookup by its id gives null.
        SessionDealWith.closeSession(id);
        assertNull(SessionDealWith.getSessionIDInfor(id));
    }

    @Test
    public void nameWidgetResolvesThroughWidgetsXML() throws Exception {
        String xml = "<WidgetManager><WidgetConfigMap>"
                + "<WidgetConfig name=\"shared\" class=\"com.fr.form.ui.WidgetConfig\"><Widget class=\"com.fr.form.ui.NumberEditor\">"
                + "<NumberAttr maxIntegerLength=\"4\"/></Widget></WidgetConfig></WidgetConfigMap></WidgetManager>";
        Map<String, String> files = new HashMap<String, String>(Collections.singletonMap("widgets.xml", xml));
        WebTestKit.useEnv(files);
        // reinit makes WidgetManager read widgets.xml from the env just set.
        WidgetManager.reinit();
        Widget widget = WidgetManager.getProviderInstance().getWidgetConfig(new NameWidget("shared").getName()).toWidget();
        assertEquals(4, ((NumberEditor) widget).getMaxIntegerLength());

        // a cut-off document fails the read and leaves the configs and widgets.xml as they were
        try {
            // The first 60 characters stop in the middle of an element, so the parse throws a
            // SAXException.
            WidgetManager.getProviderInstance().readFromInputStream(new ByteArrayInputStream(xml.substring(0, 60).getBytes("UTF-8")));
            fail();
        } catch (SAXException expected) {
        }
        assertNotNull(WidgetManager.getProviderInstance().getWidgetConfig(new NameWidget("shared").getName()));
        // The text is still the original, so the failed read wrote nothing back through
        // writeResource.
        assertEquals(xml, files.get("widgets.xml"));
    }
}
