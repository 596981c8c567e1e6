package com.fr.stable.core;

/**
 * Told about parts of the configuration being written out (e.g. a widget asking for its data to be cached).
 */
public interface NodeVisitor {

    /**
     * @param key  what the part is about, e.g. "needcache"
     * @param node the part
     */
    void visit(String key, Object node);
}
