/*
 * Holds what every connection kind shares: the two charset names used to convert names and text
 * between the database and the program, their XML element, and the JSON, equality and clone
 * helpers the subclasses build on. testConnection and toJSONObject work through the subclass's
 * createConnection, getDriver and getURL. The JDBC and JNDI subclasses call readXML and writeXML
 * here before handling their own elements.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.List;

/**
 * What every database connection shares: the charset conversion of names and text
 * (originalCharsetName / newCharsetName) and the common XML element DatabaseAttr.
 */
public abstract class AbstractDatabaseConnection implements Connection, Serializable {

    private String originalCharsetName;
    private String newCharsetName;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Opens a connection and closes it again; throws what opening throws.
     */
    public void testConnection() throws Exception {
        DBUtils.closeConnection(createConnection());
    }

    /**
     * Adds the class name of this connection to classPool when it is one of the given classes.
     */
    public void addConnection(List<String> classPool, String rootPath, Class<? extends Connection>[] array) {
        // Every class in array is tested; the contains check keeps the name from being added twice
        // when several listed classes match or when classPool already holds it.
        for (Class<? extends Connection> clazz : array) {
            if (clazz.isInstance(this) && !classPool.contains(getClass().getName())) {
                classPool.add(getClass().getName());
            }
        }
    }

    public boolean hasSchema() {
        return true;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("class", getClass().getName());
        // getDriver and getURL come from the subclass and can be null, as they always are for a
        // JNDI connection.
        jo.put("driver", getDriver());
        jo.put("url", getURL());
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            // An attribute missing from the element leaves that charset name null.
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With both names null no element is written, so reading the XML back leaves both null, as
        // they were.
        if (originalCharsetName != null || newCharsetName != null) {
            writer.startTAG("DatabaseAttr").attr("originalCharsetName", originalCharsetName)
                    .attr("newCharsetName", newCharsetName).end();
        }
    }

    /**
     * Subclass equals methods use this, so two connections that differ only in their charset names
     * are not equal.
     */
    protected boolean charsetEquals(AbstractDatabaseConnection other) {
        return ComparatorUtils.equals(originalCharsetName, other.originalCharsetName) && ComparatorUtils.equals(newCharsetName, other.newCharsetName);
    }

    /**
     * Object.clone copies fields shallowly; the JDBC and JNDI subclasses then copy their own
     * mutable fields.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
