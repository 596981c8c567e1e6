package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Limits of one {@link FRCache}: the memory its entries may take, and how long an entry lives
 * (in seconds, 0 for no limit) since it was put and since it was last read.
 */
public class CacheConfiguration implements XMLable {

    /**
     * The limit is 4 MB (4194304 bytes), measured by Unity.sizeOf. Zero or less turns eviction
     * off.
     */
    private int maxMemSize = 4 * 1024 * 1024;
    private int timeToLiveSeconds = 0;
    /**
     * The idle limit is ten minutes. Zero turns it off.
     */
    private int timeToIdleSeconds = 600;

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(int timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public int getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes keep the current values, so reading onto a configured instance
            // changes only what is given.
            maxMemSize = reader.getAttrAsInt("maxMemSize", maxMemSize);
            timeToLiveSeconds = reader.getAttrAsInt("timeToLive", timeToLiveSeconds);
            timeToIdleSeconds = reader.getAttrAsInt("timeToIdle", timeToIdleSeconds);
        }
    }

    /**
     * Writes the attributes onto the element the caller has just started.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must stay the same as those readXML looks for.
        writer.attr("maxMemSize", maxMemSize).attr("timeToLive", timeToLiveSeconds)
                .attr("timeToIdle", timeToIdleSeconds);
    }

    /**
     * A shallow copy is enough because every field is an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
