package com.fr.json;

/**
 * An object that fills itself from a JSONObject.
 */
public interface JSONParser {

    /**
     * Any failure while reading jo reaches the caller as is.
     */
    void parseJSON(JSONObject jo) throws Exception;
}
