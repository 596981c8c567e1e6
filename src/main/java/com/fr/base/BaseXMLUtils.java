package com.fr.base;

import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * XML read/write helpers for the base types.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Reads the Parameters element the reader stands on (as StableXMLUtils.writeParameters
     * writes it).
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> parameters = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Each Parameter child is read into a new Parameter in file order; other children
                // are ignored.
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    Parameter parameter = new Parameter();
                    reader.readXMLObject(parameter);
                    parameters.add(parameter);
                }
            }
        });
        return parameters.toArray(new Parameter[parameters.size()]);
    }

    public static void writeBackground(XMLPrintWriter writer, Background background) {
        GeneralXMLTools.writeXMLable(writer, background, "Background");
    }

    /**
     * Reads the Background element the reader stands on, as writeBackground writes it.
     */
    public static Background readBackground(XMLableReader reader) {
        // The element must hold a Background; anything else fails the cast.
        return (Background) GeneralXMLTools.readXMLable(reader);
    }
}
