package com.fr.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a DMLConfig wrote, each as column name to value (a generated key read back included).
 */
public class DBFeedback {

    private List<Map> feedbackMaps = new ArrayList<Map>();

    /**
     * Keeps a copy: the writer reuses its map for the next row.
     */
    public void addFeedbackMap(Map map) {
        feedbackMaps.add(new HashMap(map));
    }

    public void addFeedback(DBFeedback feedback) {
        if (feedback != null) {
            // The other feedback's maps are shared, not copied; a null feedback is ignored.
            feedbackMaps.addAll(feedback.feedbackMaps);
        }
    }

    /**
     * The live list, not a copy.
     */
    public List<Map> getFeedbackMaps() {
        return feedbackMaps;
    }
}
