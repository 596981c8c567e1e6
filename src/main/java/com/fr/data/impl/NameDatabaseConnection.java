/*
 * Refers to a connection by name only: each call looks that name up in DatasourceManager and
 * passes the call on to the connection found there, so a change made in the manager takes effect
 * at once. When no usable connection is found, the getters return null or false and
 * createConnection throws. Only the name is saved in XML and compared in equals.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection named in the server's datasource.xml; every call goes to the connection
 * DatasourceManager holds under the name at that moment. Written in XML as
 * &lt;DatabaseName&gt;name&lt;/DatabaseName&gt;.
 */
public class NameDatabaseConnection extends AbstractDatabaseConnection {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the named connection, or null when the manager holds none of that name
     */
    public Connection getRealConnection() {
        Connection conn = DatasourceManager.getProviderInstance().getConnection(name);
        // A name that resolves to another NameDatabaseConnection counts as missing, so a call is
        // never passed from one name to another.
        return conn instanceof NameDatabaseConnection ? null : conn;
    }

    public java.sql.Connection createConnection() throws Exception {
        Connection conn = getRealConnection();
        if (conn == null) {
            // The exception names the missing connection so the failed lookup can be traced.
            throw new Exception("No database connection named \"" + name + "\"");
        }
        return conn.createConnection();
    }

    public String getDriver() {
        Connection conn = getRealConnection();
        return conn == null ? null : conn.getDriver();
    }

    public String getURL() {
        Connection conn = getRealConnection();
        return conn == null ? null : conn.getURL();
    }

    /**
     * The charset getters ask the named connection, so the fields inherited from the base class
     * are not used for this connection.
     */
    public String getOriginalCharsetName() {
        Connection conn = getRealConnection();
        return conn == null ? null : conn.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection conn = getRealConnection();
        return conn == null ? null : conn.getNewCharsetName();
    }

    public boolean hasSchema() {
        Connection conn = getRealConnection();
        return conn != null && conn.hasSchema();
    }

    public String connectMessage(boolean isForSystem) {
        return name;
    }

    public String feature() {
        return "Name|" + name;
    }

    public void readXML(XMLableReader reader) {
        // super.readXML is not called, so a DatabaseAttr element is ignored here; the charset
        // names come from the named connection.
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the name is written, matching what readXML reads back.
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public boolean equals(Object obj) {
        // Only the name counts; two references to one name are equal whatever connection it points
        // to.
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return feature().hashCode();
    }

    public String toString() {
        return "[Name:" + name + "]";
    }
}
