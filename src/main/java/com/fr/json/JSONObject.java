/*
 * Stores name/value pairs in a HashMap and writes them as JSON text. Parsing is handed to
 * org.json, and fromParsed converts the result recursively into this package's JSONObject,
 * JSONArray and NULL, so JSONArray and both parse paths share the same value kinds. valueToString
 * is the one writer for values and is used by both toString methods; it writes nested Maps,
 * Collections and arrays through fresh JSONObject or JSONArray copies. get-style getters throw on
 * a missing key, while opt-style getters fall back to a default.
 */
package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An unordered set of name/value pairs, written as JSON text by toString. Values are Boolean,
 * Number, String, JSONObject, JSONArray, NULL, or objects written through JSONString, Map,
 * Collection, arrays or their quoted toString.
 */
public class JSONObject {

    /**
     * The JSON null: equal to null and to itself, written as null.
     */
    public static final Object NULL = new Object() {
        public boolean equals(Object o) {
            // Makes NULL.equals(null) true, so optString and valueToString can treat a missing key
            // and a JSON null alike with one check.
            return o == null || o == this;
        }

        public int hashCode() {
            return 0;
        }

        public String toString() {
            return "null";
        }
    };

    protected Map myHashMap;

    public JSONObject() {
        this.myHashMap = new HashMap();
    }

    /**
     * A copy of the map's entries; null values are left out.
     */
    public JSONObject(Map map) {
        this();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() != null) {
                    // Keys are stringified, so an Integer key 1 becomes "1".
                    myHashMap.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        }
    }

    /**
     * Parses JSON object text (lenient as org.json: unquoted names and strings are taken).
     */
    public JSONObject(String source) throws JSONException {
        this();
        org.json.JSONObject parsed;
        try {
            parsed = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        for (String key : parsed.keySet()) {
            myHashMap.put(key, fromParsed(parsed.opt(key)));
        }
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * Turns a value parsed by org.json into this package's kinds; decimals become Double.
     */
    static Object fromParsed(Object value) {
        // Nested objects and arrays are converted at every depth, so no org.json type stays inside
        // the result.
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject o = (org.json.JSONObject) value;
            JSONObject jo = new JSONObject();
            for (String key : o.keySet()) {
                jo.myHashMap.put(key, fromParsed(o.opt(key)));
            }
            return jo;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray a = (org.json.JSONArray) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                ja.put(fromParsed(a.opt(i)));
            }
            return ja;
        }
        if (value == org.json.JSONObject.NULL) {
            // org.json's null marker is swapped for this class's NULL, which valueToString writes
            // as null.
            return NULL;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        }
        return value;
    }

    /**
     * Sets the value of the key; a null value removes the key.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value == null) {
            myHashMap.remove(key);
        } else {
            myHashMap.put(key, value);
        }
        return this;
    }

    public Object opt(String key) {
        return key == null ? null : myHashMap.get(key);
    }

    public Object get(String key) throws JSONException {
        Object value = opt(key);
        if (value == null) {
            // Only a missing key throws; a key holding NULL returns NULL, so getString then yields
            // the text null.
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // A missing key gives null from opt, and NULL.equals(null) is true, so both a missing key
        // and a JSON null return the default.
        return NULL.equals(value) ? defaultValue : value.toString();
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object value = opt(key);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // Only the strings true and false count, in any letter case; e.g. "TRUE" gives true while
        // "yes" falls back to the default.
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return "true".equalsIgnoreCase((String) value);
        }
        return defaultValue;
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            // Numbers are truncated toward zero, e.g. 2.9 gives 2.
            return ((Number) value).intValue();
        }
        try {
            // Strings are parsed as a double and then truncated, so "3.7" gives 3; unparsable text
            // or any other kind of value gives the default.
            return value instanceof String ? (int) Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean has(String key) {
        return myHashMap.containsKey(key);
    }

    public Iterator keys() {
        return myHashMap.keySet().iterator();
    }

    public int length() {
        return myHashMap.size();
    }

    /**
     * A copy of the pairs.
     */
    public Map toMap() {
        // Only the map is copied; nested JSONObject or JSONArray values are the same objects as
        // here.
        return new HashMap(myHashMap);
    }

    public Object remove(String key) {
        return myHashMap.remove(key);
    }

    /**
     * The JSON text, e.g. {"a":1,"b":"x"}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Object o : myHashMap.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // The buffer holds only the opening brace until the first pair is written, so a length
            // above 1 means a comma is needed; pairs come out in HashMap order, not insertion
            // order.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey().toString())).append(':').append(valueToString(e.getValue()));
        }
        return sb.append('}').toString();
    }

    public Writer write(Writer writer) throws JSONException {
        try {
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The string in double quotes, with quotes, backslashes, control characters and "</"
     * escaped.
     */
    public static String quote(String string) {
        return org.json.JSONObject.quote(string);
    }

    static String valueToString(Object value) {
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        // JSONString is checked first, so a value that is also a Map or Collection still writes
        // its own text.
        if (value instanceof JSONString) {
            return ((JSONString) value).toJSONString();
        }
        if (value instanceof Number) {
            // org.json drops trailing zeros after the decimal point, e.g. the Double 2.0 is
            // written as 2.
            return org.json.JSONObject.numberToString((Number) value);
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Map) {
            // The copy drops Map entries with null values, while Collection and array elements
            // keep their nulls and write them as null.
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        if (value instanceof Object[]) {
            return new JSONArray((Object[]) value).toString();
        }
        // Anything else, e.g. a Date, is written as its toString in quotes.
        return quote(value.toString());
    }
}
