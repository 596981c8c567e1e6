package com.fr.stable.script;

/**
 * A key of PropertiesMap: its index is the key's slot in the map's array.
 */
public interface PropertiesKey {

    /**
     * Two keys with the same index would share one slot.
     */
    int getIndex();
}
