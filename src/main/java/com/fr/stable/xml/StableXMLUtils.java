package com.fr.stable.xml;

import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;

/**
 * XML read/write helpers for the stable value types.
 */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    /**
     * Writes the parameters as a Parameters element holding one Parameter element per
     * parameter (each an XMLWriter, as Parameter is); null writes nothing.
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        if (parameters == null) {
            return;
        }
        writer.startTAG("Parameters");
        for (ParameterProvider parameter : parameters) {
            // Null entries are skipped and leave no empty Parameter element.
            if (parameter != null) {
                writer.startTAG("Parameter");
                ((XMLWriter) parameter).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    /**
     * Reads the Parameter element the reader stands on into a copy of the parameter registered
     * under "Parameter" (StableFactory.registerXMLDescription); null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ParameterProvider> T readParameter(XMLableReader reader) {
        Object description = StableFactory.getXMLDescription("Parameter");
        if (description == null) {
            return null;
        }
        try {
            // Reads into a clone so the registered description itself is never filled in.
            XMLable parameter = (XMLable) ((XMLable) description).clone();
            reader.readXMLObject(parameter);
            return (T) parameter;
        } catch (CloneNotSupportedException e) {
            // A registered description that cannot be cloned fails here unchecked; it is not a
            // reading error.
            throw new IllegalStateException(e);
        }
    }

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        // An empty ColumnRow element carrying both indices as attributes.
        writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
    }
}
