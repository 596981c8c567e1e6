/*
 * Stateless static helpers for moving between parsed JSON and plain Java values. They turn tagged
 * JSON objects back into dates or attachments, parse one bare value, flatten or sort arrays, and
 * write rectangle bounds. No method depends on another, so they can be called in any order.
 */
package com.fr.json;

import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class JSONUtils {


    /**
     * Returns the input unchanged unless it is a JSONObject carrying a recognised marker key, or
     * is JSONObject.NULL. When both keys are present, "__time__" is checked before "attach_id".
     */
    static public Object objectDecode(Object any) throws JSONException {
        Object ret = any;
        if (ret instanceof JSONObject) {
            JSONObject jo = (JSONObject) ret;

            // 日期特殊处理
            if (jo.has("__time__")) {
                Object time = jo.get("__time__");
                // A time value that is not a Long leaves the JSONObject itself as the result.
                if (time instanceof Long) {
                    ret = new Date(((Long) time).longValue());
                }

            } else if (jo.has("attach_id")) {
                Object attachId = jo.get("attach_id");
                if (attachId instanceof String) {
                    // The attachment is looked up by reflection on the class name, with the id
                    // string as the only argument.
                    ret = StableUtils.invokeMethod("com.fr.cache.AttachmentSource", "getAttachment", new Class[]{String.class}, new Object[]{attachId});
                }
            }

        } else if (JSONObject.NULL.equals(ret)) {
            ret = Primitive.NULL;
        }

        return ret;
    }

    /**
     * A null target gets a fresh object before the four keys are written.
     */
    public static JSONObject putRectangle(JSONObject jo, double x, double y,
                                          double w, double h) throws JSONException {
        if (jo == null) {
            jo = new JSONObject();
        }

        return jo.put("x", x).put("y", y).put("width", w).put("height", h);
    }

    public static Object jsonDecode(String str) throws JSONException {
        // Wrapping the input in brackets lets any single value parse: "42" becomes "[42]" and
        // yields 42. An empty string gives an empty array, so the result is null.
        JSONArray array = new JSONArray("[" + str + "]");
        return array.length() == 0 ? null : array.get(0);
    }

    public static List<Object> JSONArrayToList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Object> dList = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is read on its own, so an element whose read throws JSONException is
            // skipped and the rest are kept.
            try {
                Object object = jsonArray.get(i);
                if (object instanceof JSONArray) {
                    // Nested arrays are flattened into the same list, so [1,[2,3]] yields [1,2,3].
                    dList.addAll(JSONArrayToList((JSONArray) object));
                } else {
                    dList.add(object);
                }
            } catch (JSONException ignore) {
            }
        }

        return dList;
    }

    public static JSONArray arraySort(JSONArray array, Comparator comparator) {
        if (array == null || comparator == null) {
            return array;
        }

        int len = array.length();
        int i;
        Object[] os = new Object[len];
        try {
            for (i = 0; i < len; i++) {
                os[i] = array.get(i);
            }
            // Sorting works on a copied array and the result is a new JSONArray. On a read failure
            // the unsorted input is returned instead.
            Arrays.sort(os, comparator);
            return new JSONArray(os);
        } catch (JSONException e) {
            return array;
        }
    }

}
