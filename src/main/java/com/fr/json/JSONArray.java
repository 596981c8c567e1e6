/*
 * Holds a list of values and writes it as JSON array text. Parsed org.json values are converted
 * through JSONObject.fromParsed, and each element is written with JSONObject.valueToString, so
 * both classes share one set of value kinds and one writer.
 */
package com.fr.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An ordered sequence of values (see JSONObject for the kinds), written as JSON text by toString.
 */
public class JSONArray {

    private final List myArrayList;

    public JSONArray() {
        this.myArrayList = new ArrayList();
    }

    public JSONArray(Collection collection) {
        // Copies the collection, so later changes to it do not show here; a null collection gives
        // an empty array.
        this.myArrayList = collection == null ? new ArrayList() : new ArrayList(collection);
    }

    public JSONArray(Object[] array) {
        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to let put grow the list.
        this.myArrayList = array == null ? new ArrayList() : new ArrayList(Arrays.asList(array));
    }

    /**
     * Parses JSON array text (lenient as org.json).
     */
    public JSONArray(String source) throws JSONException {
        this();
        org.json.JSONArray parsed;
        try {
            parsed = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            // Rethrown as this package's unchecked JSONException, keeping only the message.
            throw new JSONException(e.getMessage());
        }
        for (int i = 0; i < parsed.length(); i++) {
            myArrayList.add(JSONObject.fromParsed(parsed.opt(i)));
        }
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    public int length() {
        return myArrayList.size();
    }

    public Object opt(int index) {
        // Out-of-range indexes give null instead of throwing, e.g. opt(3) on an array of length 3.
        return index < 0 || index >= myArrayList.size() ? null : myArrayList.get(index);
    }

    public Object get(int index) throws JSONException {
        Object value = opt(index);
        // A stored null element also throws here, the same as a missing index, because put(null)
        // is allowed.
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public JSONArray put(Object value) {
        myArrayList.add(value);
        return this;
    }

    /**
     * The JSON text, e.g. [1,"a",null].
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < myArrayList.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(JSONObject.valueToString(myArrayList.get(i)));
        }
        return sb.append(']').toString();
    }
}
