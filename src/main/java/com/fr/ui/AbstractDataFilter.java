package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.util.Set;

/**
 * Base of the filters: matching ignores case, and entries shown as empty text are left out.
 */
public abstract class AbstractDataFilter implements DataFilter {

    /**
     * Page and filter text for filtering items already at hand.
     */
    protected int start;
    protected int limit;
    protected String filter;

    public void filterAndPutData(Calculator calculator, JSONArray resultJA, int startIndex, int limit, String filter,
                                 boolean removeRepeat, Dictionary dictionary, JSONArray allItems) throws Exception {
        // With no delimiter given, the terms of the filter are taken as comma separated.
        filterAndPutData(calculator, resultJA, startIndex, limit, filter, removeRepeat, dictionary, allItems, ",");
    }

    /**
     * An empty filter matches everything, otherwise the text must contain it.
     */
    protected boolean isMatch(String text, String filter) {
        // Both sides are upper-cased, so case is ignored. A null text matches only an empty
        // filter.
        return StringUtils.isEmpty(filter) || (text != null && text.toUpperCase().contains(filter.toUpperCase()));
    }

    /**
     * Puts the entry unless its text is empty, it repeats an earlier one (with removeRepeat), or
     * it is one of the first startIndex entries counted in requestLength[0].
     *
     * @return 1 when the entry was put, else 0
     */
    protected int putNotEmptyData(JSONArray resultJA, int startIndex, Dictionary.MV mv, Set valueSet, Object value,
                                  Object name, String nameStr, int[] requestLength, boolean removeRepeat) throws Exception {
        // Empty and repeated entries return before the count, so they never count toward
        // startIndex. Repeats are told by mv, not by the text shown.
        if (StringUtils.isEmpty(nameStr) || (removeRepeat && !valueSet.add(mv))) {
            return 0;
        }
        // Counts every entry that got this far, skipped ones included. Held in an array so calls
        // share one count.
        if (requestLength[0]++ < startIndex) {
            return 0;
        }
        resultJA.put(new JSONObject().put("value", value).put("text", name));
        return 1;
    }
}
