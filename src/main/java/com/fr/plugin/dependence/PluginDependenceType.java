package com.fr.plugin.dependence;

import com.fr.general.ComparatorUtils;

/**
 * Maps the type attribute text of a dependency to one of four kinds.
 */
public enum PluginDependenceType {
    PLUGIN("plugin"),
    RESOURCE_FILE("file"),
    SERVICE("service"),
    NONE("none");
    private String type;
    private static PluginDependenceType[] types;

    PluginDependenceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The values array is cached on the first call. Matching compares against each constant's
     * text, so parse("service") gives SERVICE, while parse("jar"), an empty string or null give
     * NONE.
     */
    public static PluginDependenceType parse(String s) {
        if (types == null) {
            types = values();
        }
        for (PluginDependenceType pluginDependenceType : types) {
            if (ComparatorUtils.equals(pluginDependenceType.getType(), s)) {
                return pluginDependenceType;
            }
        }
        return NONE;
    }
}
