package com.fr.form.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The values chosen along a branch of a tree, from the first layer down.
 */
public class TreeValuePath {

    private final List<String> values;

    public TreeValuePath(List<String> values) {
        // A copy, so later changes to the caller's list do not reach this path.
        this.values = new ArrayList<String>(values);
    }

    /**
     * The parent's path with one more layer's value.
     */
    public TreeValuePath(TreeValuePath parent, String value) {
        // The parent's values are copied before the add, so the parent's path stays as it was.
        this(parent.values);
        this.values.add(value);
    }

    /**
     * The value at layer layerIndex (from 1), null below the path's end.
     */
    public String getValue(int layerIndex) {
        // Layer 0 or below also gives null.
        return layerIndex >= 1 && layerIndex <= values.size() ? values.get(layerIndex - 1) : null;
    }
}
