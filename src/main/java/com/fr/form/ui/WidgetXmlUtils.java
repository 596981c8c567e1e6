package com.fr.form.ui;

import com.fr.form.ui.reg.RegExp;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes the parts of widget XML that are written with their class.
 */
public class WidgetXmlUtils {

    private WidgetXmlUtils() {
    }

    /**
     * Reads the WidgetConfig element the reader stands on, as writeXMLWidgetConfig writes it.
     */
    public static WidgetConfig readXMLWidgetConfig(XMLableReader reader) {
        // The cast fails if the element names a class that is not a WidgetConfig.
        return (WidgetConfig) GeneralXMLTools.readXMLable(reader);
    }

    public static void writeXMLWidgetConfig(XMLPrintWriter writer, WidgetConfig config, String name) {
        // The class attribute records the concrete type so the reading side can rebuild it; the
        // name attribute is not read here.
        writer.startTAG("WidgetConfig").attr("name", name).attr("class", config.getClass().getName());
        config.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the Reg element the reader stands on, written with the rule's class.
     */
    public static RegExp readXMLReg(XMLableReader reader) {
        return (RegExp) GeneralXMLTools.readXMLable(reader);
    }
}
