/*
 * A JSONObject whose backing map is a LinkedHashMap, so keys keep insertion order. Instances are
 * made only through the static create factories.
 */
package com.fr.json;

import java.util.LinkedHashMap;

/**
 * JSONObject，key按插入顺序排列
 */

public class SortedJSONObject extends JSONObject {

    public static SortedJSONObject create() {
        return new SortedJSONObject();
    }

    public static SortedJSONObject create(LinkedHashMap hashMap) {
        return new SortedJSONObject(hashMap);
    }


    private SortedJSONObject() {
        super();
        this.myHashMap = new LinkedHashMap();
    }

    private SortedJSONObject(LinkedHashMap hashMap) {
        super();
        // A null map gives an empty object; otherwise the entries are copied rather than sharing
        // the caller's map.
        this.myHashMap = hashMap == null ? new LinkedHashMap() : new LinkedHashMap(hashMap);
    }

}
