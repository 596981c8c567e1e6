package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Gives the entries of a parameter map as variables: "$name" and "name" alike, the name matched
 * ignoring case when no key matches exactly.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
    private final Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    public static ParameterMapNameSpace create(Map map) {
        // A null map reads as empty, so every lookup gives null.
        return new ParameterMapNameSpace(map == null ? Collections.EMPTY_MAP : map);
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            // Non-string names are not resolved here.
            return null;
        }
        String name = ((String) var).startsWith("$") ? ((String) var).substring(1) : (String) var;
        Object value = map.get(name);
        // The ignore-case scan runs only when the exact key gives null, which includes a key
        // mapped to null. The first matching key in the map's iteration order wins.
        for (Iterator it = map.entrySet().iterator(); value == null && it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (name.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                value = entry.getValue();
            }
        }
        return value;
    }
}
