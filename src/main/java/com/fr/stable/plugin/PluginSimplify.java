/*
 * Immutable pair of a plugin name and id. Equality and hashing cover both fields, so instances
 * work as map keys or set elements.
 */
package com.fr.stable.plugin;

public class PluginSimplify {

    /**
     * Shared placeholder with an empty name and id; it equals any other instance built from two
     * empty strings.
     */
    public static final PluginSimplify NULL = new PluginSimplify("", "");

    public static PluginSimplify create(String name, String id) {
        return new PluginSimplify(name, id);
    }

    private String name;
    private String id;

    private PluginSimplify(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getPluginID() {
        return id;
    }

    public String getPluginName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PluginSimplify that = (PluginSimplify) o;

        // Null-safe comparison: two null names match, while a null and a non-null name do not.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
