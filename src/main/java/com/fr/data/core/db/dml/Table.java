/*
 * Identifies a table by schema and name for use in statements, maps and XML. Either field may be
 * null. Equality and hashing both use the two fields, and statements get their quoted form from
 * the dialect.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A database table: its name and optional schema. Written in XML as
 * &lt;Table schema="..." name="..."/&gt;.
 */
public class Table implements XMLable, Serializable {

    public static final String XML_TAG = "Table";

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the table as the dialect writes it in a statement
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    /**
     * @return schema.name, or the name alone without a schema; nothing is quoted
     */
    public String toString() {
        // For example, schema "sales" with name "orders" gives "sales.orders", while a blank
        // schema gives just "orders".
        return StringUtils.isBlank(schema) ? name : schema + "." + name;
    }

    public boolean equals(Object obj) {
        // ComparatorUtils.equals is used so that null fields compare without a
        // NullPointerException.
        return obj instanceof Table && ComparatorUtils.equals(schema, ((Table) obj).schema)
                && ComparatorUtils.equals(name, ((Table) obj).name);
    }

    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0, so tables that are equal
        // always hash alike.
        return (schema == null ? 0 : schema.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(XMLableReader reader) {
        // Attributes are read only at an attribute position, and a missing attribute leaves its
        // field null.
        if (reader.isAttr()) {
            schema = reader.getAttrAsString("schema", null);
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null fields are left out of the tag, so reading it back gives null again.
        if (schema != null) {
            writer.attr("schema", schema);
        }
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
    }
}
