package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Which cluster node holds the pages of one shared report, by parameters and page: the first node
 * to ask for a page holds it, and every later asker is sent to that node.
 */
public class ClusterShareInfo {
    /**
     * Guarded by the lock of getServiceName; entries are never removed.
     */
    private Map<String, String> holders = new HashMap<String, String>();

    /**
     * @param serviceName the name of the asking node
     * @param parameters  the parameters the report is run with
     * @param pageNumber  the page asked for
     * @return the name of the node holding that page
     */
    public synchronized String getServiceName(String serviceName, Map parameters, long pageNumber) {
        // The TreeMap orders the parameters by name, so the same parameters in any order give one
        // key. For example, {b=2, a=1} with page 3 gives "{a=1, b=2}#3". The parameters must not
        // be null, and their names must be comparable.
        String key = new TreeMap(parameters).toString() + "#" + pageNumber;
        String holder = holders.get(key);
        if (holder == null) {
            holder = serviceName;
            holders.put(key, holder);
        }
        return holder;
    }
}
