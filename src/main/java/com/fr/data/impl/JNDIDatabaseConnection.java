/*
 * Gets connections by looking up a DataSource in a naming context built from contextHashtable, and
 * closes that context again after each lookup. The context settings are read from and written to
 * XML one ContextAttr element per entry, next to the JNDI name and the shared charset element. No
 * driver or URL is known here, so both getters return null.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.InitialContext;

/**
 * A database reached through a javax.sql.DataSource that a JNDI lookup finds, with the naming
 * context built from contextHashtable. Written in XML as &lt;JNDIDatabaseAttr jndiName=/&gt; with a
 * &lt;ContextAttr key= value=/&gt; per context setting.
 */
public class JNDIDatabaseConnection extends AbstractDatabaseConnection {

    private String jndiName;
    /**
     * Starts empty rather than null, so the InitialContext is built with an empty environment when
     * no settings are given.
     */
    private Hashtable contextHashtable = new Hashtable();

    public JNDIDatabaseConnection() {
    }

    public JNDIDatabaseConnection(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getJNDIName() {
        return jndiName;
    }

    public void setJNDIName(String jndiName) {
        this.jndiName = jndiName;
    }

    public Hashtable getContextHashtable() {
        return contextHashtable;
    }

    public void setContextHashtable(Hashtable contextHashtable) {
        this.contextHashtable = contextHashtable;
    }

    public java.sql.Connection createConnection() throws Exception {
        InitialContext context = new InitialContext(contextHashtable);
        try {
            // A lookup result that is not a DataSource fails with a ClassCastException; the
            // connection it hands out stays open after the context is closed.
            return ((javax.sql.DataSource) context.lookup(jndiName)).getConnection();
        } finally {
            // The context is closed in finally, so a failed lookup or getConnection does not leave
            // it open.
            context.close();
        }
    }

    /**
     * The driver is the container's business; a JNDI connection names none.
     */
    public String getDriver() {
        return null;
    }

    public String getURL() {
        return null;
    }

    public String connectMessage(boolean isForSystem) {
        return jndiName;
    }

    public String feature() {
        return "JNDI|" + jndiName;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("JNDIDatabaseAttr".equals(tagName)) {
                jndiName = reader.getAttrAsString("jndiName", null);
            } else if ("ContextAttr".equals(tagName)) {
                // Entries are added to the existing table, so each ContextAttr element adds one
                // setting; a missing key or value becomes an empty string.
                contextHashtable.put(reader.getAttrAsString("key", ""), reader.getAttrAsString("value", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("JNDIDatabaseAttr").attr("jndiName", jndiName).end();
        // Keys and values are written through String.valueOf, so a non-String entry is saved as
        // its text and read back as a String.
        for (Iterator it = contextHashtable.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("ContextAttr").attr("key", String.valueOf(entry.getKey()))
                    .attr("value", String.valueOf(entry.getValue())).end();
        }
    }

    public boolean equals(Object obj) {
        // The context settings and charset names take part in equality, but hashCode uses only the
        // JNDI name, which equal objects always share.
        return obj instanceof JNDIDatabaseConnection && charsetEquals((JNDIDatabaseConnection) obj)
                && ComparatorUtils.equals(jndiName, ((JNDIDatabaseConnection) obj).jndiName)
                && ComparatorUtils.equals(contextHashtable, ((JNDIDatabaseConnection) obj).contextHashtable);
    }

    public int hashCode() {
        return feature().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        JNDIDatabaseConnection cloned = (JNDIDatabaseConnection) super.clone();
        // Hashtable.clone copies the table but not its keys and values, so adding a setting to the
        // clone leaves the original's table unchanged.
        cloned.contextHashtable = (Hashtable) contextHashtable.clone();
        return cloned;
    }

    public String toString() {
        return "[JNDI:" + jndiName + "]";
    }
}
