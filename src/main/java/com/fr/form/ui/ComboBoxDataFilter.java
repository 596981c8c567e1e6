/*
 * Narrows a combo box's items to those matching the filter text and appends them to resultJA. The
 * items come from the dictionary when there is one, else from the already built allItems list. A
 * limit of 0 means no cap.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.ui.AbstractDataFilter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Filter of a combo box: keeps the entries whose value or text contains the whole filter text.
 */
public class ComboBoxDataFilter extends AbstractDataFilter {

    @Override
    public void filterAndPutData(Calculator calculator, JSONArray resultJA, int startIndex, int limit, String filter,
                                 boolean removeRepeat, Dictionary dictionary, JSONArray allItems, String delimiter) throws Exception {
        if (dictionary != null) {
            Iterator itr = dictionary.entrys(calculator);
            HashSet valueSet = new HashSet();
            // A one-element array lets putNotEmptyData keep a running value across its calls.
            int[] requestLength = new int[]{0};
            int count = 0;
            // count grows by what putNotEmptyData returns, not by one per match. So the loop stops
            // once that total reaches limit, for example after two counted items when limit is 2.
            while (itr.hasNext() && (limit == 0 || count < limit)) {
                Dictionary.MV mv = (Dictionary.MV) itr.next();
                // Both sides are compared as text, so a null model or view is tested as "".
                String valueStr = FieldEditor.toJSONString(mv.getModel());
                String nameStr = FieldEditor.toJSONString(mv.getView());
                if (isMatch(valueStr, filter) || isMatch(nameStr, filter)) {
                    count += putNotEmptyData(resultJA, startIndex, mv, valueSet, mv.getModel(), mv.getView(), nameStr, requestLength, removeRepeat);
                }
            }
        } else if (allItems != null) {
            // In this branch every match counts as one, and startIndex and removeRepeat are not
            // applied.
            for (int i = 0, count = 0; i < allItems.length() && (limit == 0 || count < limit); i++) {
                JSONObject item = allItems.getJSONObject(i);
                if (isMatch(item.optString("value"), filter) || isMatch(item.optString("text"), filter)) {
                    resultJA.put(item);
                    count++;
                }
            }
        }
    }
}
