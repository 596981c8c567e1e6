package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads and writes the polymorphic parts of the data XML (table data, connections, conditions,
 * dictionaries). Each is an element whose class attribute names the implementation, e.g.
 * &lt;TableData name="ds1" class="com.fr.data.impl.DBTableData"&gt;...&lt;/TableData&gt;.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * @return the table data of the current element, or null when its class is missing, cannot
     * be loaded or is no TableData
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        // The cast cannot fail, since readXMLObject returns only objects of the given type, or
        // null.
        return (TableData) readXMLObject(reader, TableData.class);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLTableData(writer, tableData, null);
    }

    /**
     * @param name written as the name attribute when not null
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLObject(writer, "TableData", name, tableData);
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        return (Connection) readXMLObject(reader, Connection.class);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeXMLObject(writer, Connection.XML_TAG, name, connection);
    }

    public static Condition readCondition(XMLableReader reader) {
        return (Condition) readXMLObject(reader, Condition.class);
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writeXMLObject(writer, "Condition", null, condition);
    }

    /**
     * @return the dictionary of the current element, as the type the caller expects
     */
    @SuppressWarnings("unchecked")
    public static <T> T readXMLDictionary(XMLableReader reader) {
        // Only XMLReadable is checked here, so a dictionary of the wrong kind fails with a
        // ClassCastException where the caller assigns the result.
        return (T) readXMLObject(reader, XMLReadable.class);
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Object dictionary) {
        // A dictionary that is no XMLWriter fails this cast with a ClassCastException; null passes
        // the cast and writes nothing.
        writeXMLObject(writer, "Dictionary", null, (XMLWriter) dictionary);
    }

    /**
     * Creates the object the class attribute names and lets it read the element. An object not of
     * the given type is not created, and the element is left unread for the caller.
     */
    private static Object readXMLObject(XMLableReader reader, Class<?> type) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        Object obj;
        try {
            // The named class must be on the class path, and newInstance needs a no-argument
            // constructor. Any failure is logged and gives null.
            Class<?> clazz = GeneralUtils.classForName(className);
            // Both type checks come before construction, so no object of a foreign class is ever
            // created.
            if (!type.isAssignableFrom(clazz) || !XMLReadable.class.isAssignableFrom(clazz)) {
                return null;
            }
            obj = clazz.newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        // Reached only for a created object, so the element stays unread whenever null is
        // returned.
        reader.readXMLObject((XMLReadable) obj);
        return obj;
    }

    private static void writeXMLObject(XMLPrintWriter writer, String tag, String name, XMLWriter obj) {
        // A null object writes no element at all, so reading back finds none.
        if (obj == null) {
            return;
        }
        writer.startTAG(tag);
        // Attributes go out right after startTAG and before writeXML, which may write content.
        if (name != null) {
            writer.attr("name", name);
        }
        // The runtime class is written, and readXMLObject loads that class again, so a subclass
        // reads back as the subclass.
        writer.attr("class", obj.getClass().getName());
        obj.writeXML(writer);
        writer.end();
    }
}
