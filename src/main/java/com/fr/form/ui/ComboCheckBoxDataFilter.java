/*
 * Filters multi-select options against filter text that may hold several delimiter-separated
 * entries, and appends the matches to a JSON result array with paging. Options come from a
 * dictionary evaluated with the calculator, or, when no dictionary is given, from a ready JSON
 * array of value/text objects.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.ui.AbstractDataFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ComboCheckBoxDataFilter extends AbstractDataFilter {

    /**
     * Entry point for a plain JSON item list: a new calculator, the inherited start, limit and
     * filter values, duplicate removal on, no dictionary, and a comma delimiter.
     */
    public void filterAndPut(JSONArray resultJA, JSONArray allItems, HttpServletRequest request) throws Exception {
        this.filterAndPutData(Calculator.createCalculator(), resultJA, this.start, this.limit, this.filter, true, null, allItems, ",");
    }

    @Override
    public void filterAndPutData(Calculator calculator, JSONArray resultJA, int startIndex, int limit, String filter, boolean removeRepeat, Dictionary dictionary, JSONArray allItems, String delimiter) throws Exception {
        // The delimiter is quoted, so characters such as | or . are split on literally. With a
        // comma, the filter a,b,c gives three entries; a null filter gives none, and then every
        // item matches.
        String[] filterArray = filter == null ? new String[0] : filter.split(Pattern.quote(delimiter));
        List originalItems = Arrays.asList(filterArray);
        if (dictionary != null) {
            Iterator itr = dictionary.entrys(calculator);
            HashSet valueSet = new HashSet();
            int[] requestLength = new int[]{0};

            // 已放入的条数, limit为0时不限制
            int count = 0;
            while (itr.hasNext()) {
                Dictionary.MV ii = (Dictionary.MV)itr.next();
                if (limit != 0 && count >= limit) {
                    break;
                }

                Object value = ii.getModel();
                Object name = ii.getView();
                String valueStr = FieldEditor.toJSONString(value);
                String nameStr = FieldEditor.toJSONString(name);
                if (this.matchFilter(filterArray, originalItems, nameStr, valueStr)) {
                    // count grows by whatever putNotEmptyData returns for this entry, and the loop
                    // stops once a non-zero limit is reached.
                    count += this.putNotEmptyData(resultJA, startIndex, ii, valueSet, value, name, nameStr, requestLength, removeRepeat);
                }
            }
        } else if (allItems != null) {
            int startAt = 0;
            int matched = 0;

            for(int i = 0; i < allItems.length() && (limit == 0 || startAt < limit); ++i) {
                JSONObject valueJO = allItems.getJSONObject(i);
                String valueStr = valueJO.optString("value");
                String viewStr = valueJO.optString("text");
                // matched is incremented only for matching items, so the first startIndex matches
                // are skipped. With startIndex 2 and limit 3, matches 0 and 1 are dropped and
                // matches 2 to 4 are added.
                if (this.matchFilter(filterArray, originalItems, viewStr, valueStr) && matched++ >= startIndex) {
                    resultJA.put(valueJO);
                    ++startAt;
                }
            }
        }

    }

    /**
     * With one entry, an item's value or text must pass isMatch against it. With several, an item
     * passes if its value or text equals any entry exactly, or passes isMatch against the last
     * entry. So the filter a,b,x keeps items valued a or b and tests the rest against x.
     */
    private boolean matchFilter(String[] filterArray, List originalItems, String viewStr, String valueStr) {
        if (filterArray.length == 1) {
            if (!this.isMatch(valueStr, filterArray[0]) && !this.isMatch(viewStr, filterArray[0])) {
                return false;
            }
        } else if (filterArray.length > 1 && !originalItems.contains(valueStr) && !originalItems.contains(viewStr) && !this.isMatch(valueStr, filterArray[filterArray.length - 1]) && !this.isMatch(viewStr, filterArray[filterArray.length - 1])) {
            return false;
        }

        return true;
    }
}
