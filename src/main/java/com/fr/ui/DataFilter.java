package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;

/**
 * Picks the entries of a dictionary (or, without one, of allItems) that match a filter text and
 * puts one page of them, as {value, text}, into resultJA.
 */
public interface DataFilter {

    /**
     * @param startIndex how many matching entries to skip
     * @param limit      how many to put at most, 0 for all
     */
    void filterAndPutData(Calculator calculator, JSONArray resultJA, int startIndex, int limit, String filter,
                          boolean removeRepeat, Dictionary dictionary, JSONArray allItems) throws Exception;

    /**
     * The same, the filter text holding several terms separated by delimiter.
     */
    void filterAndPutData(Calculator calculator, JSONArray resultJA, int startIndex, int limit, String filter,
                          boolean removeRepeat, Dictionary dictionary, JSONArray allItems, String delimiter) throws Exception;
}
