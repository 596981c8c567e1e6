/*
 * Keeps the server's named connections, table data and stored procedures in three
 * insertion-ordered maps and round-trips them through datasource.xml. getProviderInstance builds
 * one static instance lazily and reads the file before publishing it. An env-change listener,
 * registered in the static block, clears that instance so the next call reads the new env's file.
 * readXML sees each child element and replaces a whole map when it meets that map's tag. writeXML
 * writes the three maps inside one root element, in the order connections, table data, procedures.
 */
package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds datasource.xml of the env's resources: ConnectionMap (Connection elements), TableDataMap
 * (TableData elements) and ProcedureMap (Procedure elements), each element named by its name
 * attribute and typed by its class attribute. Read once per env.
 */
public class DatasourceManager extends XMLFileManager implements DatasourceManagerProvider {

    public static final String XML_TAG = "DatasourceManager";

    /**
     * Shared instance. It is only read and assigned inside the synchronized static methods, so the
     * lazy build and the reset on env change cannot interleave.
     */
    private static DatasourceManagerProvider datasourceManager = null;

    /**
     * LinkedHashMap keeps the order in which entries were read or added, so writeXML writes them
     * back in that order.
     */
    private Map<String, Connection> connectionMap = new LinkedHashMap<String, Connection>();
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private Map<String, StoreProcedure> procedureMap = new LinkedHashMap<String, StoreProcedure>();

    static {
        // Registered once, when the class loads. Each env change drops the cached manager instead
        // of reloading it at once.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DatasourceManager.envChanged();
            }
        });
    }

    private DatasourceManager() {
    }

    /**
     * Creates the manager and reads datasource.xml on first use after a change of env.
     */
    public synchronized static DatasourceManagerProvider getProviderInstance() {
        if (datasourceManager == null) {
            DatasourceManager manager = new DatasourceManager();
            // The file is read before the field is assigned, so the instance that other callers
            // get already holds the file's contents.
            manager.readXMLFile();
            datasourceManager = manager;
        }
        return datasourceManager;
    }

    private synchronized static void envChanged() {
        datasourceManager = null;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Iterator getConnectionNameIterator() {
        return connectionMap.keySet().iterator();
    }

    public Connection getConnection(String name) {
        return connectionMap.get(name);
    }

    public void putConnection(String name, Connection connection) {
        put(connectionMap, name, connection);
    }

    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    public void putProcedure(String name, StoreProcedure procedure) {
        put(procedureMap, name, procedure);
    }

    /**
     * A null value removes the name instead of storing null, so a get returns null alike for a
     * removed or a never-added name. For example, putConnection("a", null) deletes "a".
     */
    private static <T> void put(Map<String, T> map, String name, T value) {
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
    }

    public void readXML(XMLableReader reader) {
        // Attribute passes are skipped; only child elements name a map to read.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (Connection.XML_MAP_TAG.equals(tagName)) {
            // Clearing first makes the file's section replace the map rather than merge into it.
            // With duplicate names, the later element's value wins but keeps the first one's
            // position.
            connectionMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && Connection.XML_TAG.equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        putConnection(name, DataCoreXmlUtils.readXMLConnection(reader));
                    }
                }
            });
        } else if ("TableDataMap".equals(tagName)) {
            tableDataMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        put(tableDataMap, name, DataCoreXmlUtils.readXMLTableData(reader));
                    }
                }
            });
        } else if ("ProcedureMap".equals(tagName)) {
            procedureMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Procedure".equals(reader.getTagName())) {
                        StoreProcedure procedure = new StoreProcedure();
                        // The name attribute is read while the reader is on the Procedure element,
                        // before its content is handed to the new procedure.
                        String name = reader.getAttrAsString("name", null);
                        reader.readXMLObject(procedure);
                        putProcedure(name, procedure);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The root element wraps the three map elements. Each startTAG below is closed by its
        // matching end, and the last end closes the root.
        writer.startTAG(XML_TAG);
        writer.startTAG(Connection.XML_MAP_TAG);
        for (Map.Entry<String, Connection> entry : connectionMap.entrySet()) {
            DataCoreXmlUtils.writeXMLConnection(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
            DataCoreXmlUtils.writeXMLTableData(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.startTAG("ProcedureMap");
        for (Map.Entry<String, StoreProcedure> entry : procedureMap.entrySet()) {
            // writeNamed puts the map key in the name attribute that readXML reads back for
            // procedures.
            writeNamed(writer, "Procedure", entry.getKey(), entry.getValue());
        }
        writer.end();
        writer.end();
    }

    /**
     * Wraps the value's own XML in a tag carrying the name attribute. The value writes only the
     * content, and this method closes the element.
     */
    private static void writeNamed(XMLPrintWriter writer, String tag, String name, XMLWriter value) {
        writer.startTAG(tag).attr("name", name);
        value.writeXML(writer);
        writer.end();
    }
}
