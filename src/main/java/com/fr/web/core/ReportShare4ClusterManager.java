/*
 * Keeps one ClusterShareInfo per report path. It is made on the first request for that path and
 * returned to every later one, so all callers share one holder map per report.
 */
package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The share information of every report shared across the cluster, by report path.
 */
public class ReportShare4ClusterManager {
    private static ReportShare4ClusterManager instance = new ReportShare4ClusterManager();

    private Map<String, ClusterShareInfo> shares = new HashMap<String, ClusterShareInfo>();

    private ReportShare4ClusterManager() {
    }

    public static ReportShare4ClusterManager getInstance() {
        return instance;
    }

    /**
     * The method is synchronized, so two first requests for one path cannot each put their own
     * info.
     */
    public synchronized ClusterShareInfo getClusterShareInfo(String bookPath) {
        ClusterShareInfo info = shares.get(bookPath);
        if (info == null) {
            info = new ClusterShareInfo();
            shares.put(bookPath, info);
        }
        return info;
    }
}
