package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of a tree combo box. A filter text holds paths separated by ";", each path the texts of
 * its layers separated by ",": "a" matches a node at any depth, "a,b" a node b under a node a.
 */
public class TreeComboBoxDataFilter {

    /**
     * Adds the paths of the filter text to list, each as its layer texts; a blank text adds none.
     */
    public static void createFilterArrayList(String filter, List list) {
        if (StringUtils.isBlank(filter)) {
            return;
        }
        // Example: "a, b;c" gives ["a","b"] and ["c"]; each part is trimmed.
        for (String path : filter.split(";")) {
            List<String> parts = new ArrayList<String>();
            for (String part : path.split(",")) {
                // Blank parts are dropped, so "a,,b" becomes a two-layer path ["a","b"].
                if (StringUtils.isNotBlank(part)) {
                    parts.add(part.trim());
                }
            }
            // A path of only blank parts, such as ",,", adds nothing.
            if (!parts.isEmpty()) {
                list.add(parts.toArray(new String[parts.size()]));
            }
        }
    }

    /**
     * Whether a node at depth layer (from 0) matches the path: a one-layer path at any depth, a
     * longer one by its text for that depth.
     */
    public static boolean fixFilterValueOrText(String[] filter, String value, String text, int layer) {
        // Example: ["a","b"] checks "a" at layer 0 and "b" at layer 1, and never matches deeper
        // nodes; a one-part path checks every layer.
        String part = filter.length == 1 ? filter[0] : layer < filter.length ? filter[layer] : null;
        return part != null && (indexOfIgnoreCase(value, part) || indexOfIgnoreCase(text, part));
    }

    public static boolean indexOfIgnoreCase(String value, String queryValue) {
        // Case-insensitive substring match; a null on either side is no match.
        return value != null && queryValue != null && value.toUpperCase().indexOf(queryValue.toUpperCase()) > -1;
    }

    /**
     * Adds the selected values (an array, or a text separated by "," or ";") to defaultValueList
     * and the paths of queryValue to queryCondition.
     */
    public static void createArrayList(Object newValue, List defaultValueList, String queryValue, List queryCondition) {
        Object[] values = newValue instanceof Object[] ? (Object[]) newValue
                : newValue instanceof FArray ? ((FArray) newValue).asObjects()
                : newValue == null ? new Object[0] : newValue.toString().split("[,;]");
        for (Object value : values) {
            defaultValueList.add(Utils.objectToString(value));
        }
        createFilterArrayList(queryValue, queryCondition);
    }

    /**
     * Sets isResult[0] (selected) and isResult[1] (its parents to expand): true when the node
     * (id "1-3" is at depth 1) is a selected value or matches a path of the query.
     */
    public static void checkItem(String id, String text, String value, String queryValue, List queryCondition,
                                 Object newValue, List defaultValueList, boolean[] isResult) {
        boolean selected = newValue != null && (defaultValueList.contains(value) || defaultValueList.contains(text));
        // Depth is the number of "-" separators: "1" is 0, "1-3" is 1.
        int layer = id.split("-").length - 1;
        // The query is tried only for a node not already selected and a non-empty query; the first
        // matching path wins.
        for (int i = 0; StringUtils.isNotEmpty(queryValue) && i < queryCondition.size() && !selected; i++) {
            selected = fixFilterValueOrText((String[]) queryCondition.get(i), value, text, layer);
        }
        isResult[0] = selected;
        // Both flags are always set alike.
        isResult[1] = selected;
    }
}
