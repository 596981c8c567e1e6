package com.fr.stable.html;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element being built: its name, attributes and inline style properties, in the order set.
 */
public class Tag {
    private String tagName;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private Map<String, String> styles = new LinkedHashMap<String, String>();

    /**
     * Attributes and styles start empty.
     */
    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Setting a name again replaces its value but keeps its first position.
     */
    public Tag attr(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    /**
     * Null when the attribute was never set.
     */
    public String getAttr(String name) {
        return attributes.get(name);
    }

    /**
     * Setting a property again replaces its value but keeps its first position.
     */
    public Tag css(String name, String value) {
        styles.put(name, value);
        return this;
    }
}
