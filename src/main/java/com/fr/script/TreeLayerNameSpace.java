package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * Gives the values of the tree layers above the node being built as layer1, $layer2... (in any
 * case), from a map keyed "LAYER1" or "1".
 */
public class TreeLayerNameSpace extends AbstractNameSpace {
    private final Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        this.layerMap = layerMap;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Upper-cased so that layer1, Layer1 and LAYER1 are the same name; one leading "$" is
        // dropped.
        String name = String.valueOf(var).toUpperCase();
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        // Names other than layer names, and a null map, give null so that other namespaces are
        // searched.
        if (!name.startsWith("LAYER") || layerMap == null) {
            return null;
        }
        Object value = layerMap.get(name);
        // The full key is tried first, then the number alone: "$layer2" looks up "LAYER2", then
        // "2".
        return value != null ? value : layerMap.get(name.substring("LAYER".length()));
    }
}
