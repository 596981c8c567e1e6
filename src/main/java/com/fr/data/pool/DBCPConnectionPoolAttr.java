/*
 * Carries five DBCP pool settings as plain ints, starting from DBCP-like defaults: 0 initial, 8
 * max active, 8 max idle, 0 min idle and -1 wait. The settings move to and from the attributes of
 * a single DBCPAttr XML element. equals compares all five settings. clone is a field-by-field
 * copy, which copies everything because every field is primitive.
 */
package com.fr.data.pool;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Connection pool settings of a database connection, under the names of the DBCP pool:
 * initialSize, maxActive, maxIdle, minIdle and maxWait (milliseconds, -1 waits without end).
 */
public class DBCPConnectionPoolAttr implements XMLable, Serializable {

    public static final String XML_TAG = "DBCPAttr";

    private int initialSize = 0;
    private int maxActive = 8;
    private int maxIdle = 8;
    private int minIdle = 0;
    private int maxWait = -1;

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass is handled, so child elements of DBCPAttr are ignored.
        if (reader.isAttr()) {
            // The second argument is the fallback. A missing attribute leaves the field as it was,
            // so a partial element overlays the current values.
            initialSize = reader.getAttrAsInt("initialSize", initialSize);
            maxActive = reader.getAttrAsInt("maxActive", maxActive);
            maxIdle = reader.getAttrAsInt("maxIdle", maxIdle);
            minIdle = reader.getAttrAsInt("minIdle", minIdle);
            maxWait = reader.getAttrAsInt("maxWait", maxWait);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("initialSize", initialSize).attr("maxActive", maxActive)
                .attr("maxIdle", maxIdle).attr("minIdle", minIdle).attr("maxWait", maxWait).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DBCPConnectionPoolAttr)) {
            return false;
        }
        DBCPConnectionPoolAttr other = (DBCPConnectionPoolAttr) obj;
        return initialSize == other.initialSize && maxActive == other.maxActive && maxIdle == other.maxIdle
                && minIdle == other.minIdle && maxWait == other.maxWait;
    }

    public int hashCode() {
        // maxWait is left out of the hash. Objects that differ only in maxWait share a hash, which
        // still agrees with equals.
        return ((initialSize * 31 + maxActive) * 31 + maxIdle) * 31 + minIdle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
