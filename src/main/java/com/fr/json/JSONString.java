package com.fr.json;

/**
 * An object that gives its own JSON text; JSONObject and JSONArray write it as is.
 */
public interface JSONString {

    /**
     * The returned text is written verbatim, so it must already be valid JSON.
     */
    String toJSONString();
}
