/*
 * Lists the three cluster running states, closed, member and leader, each holding a localized
 * description that is looked up once when the enum loads and returned by toString.
 */
package com.fr.cluster.stable;

import com.fr.general.Inter;
import com.fr.stable.ClusterStateProvider;

/**
 * @class com.fr.cluster.stable.ClusterState
 * @description cluster running state
 */
public enum ClusterState implements ClusterStateProvider {

    CLOSED(Inter.getLocText("FR-Engine_Cluster-Close")),
    MEMBER(Inter.getLocText("FR-Engine_Cluster-Member")),
    LEADER(Inter.getLocText("FR-Engine_Cluster-Leader")),;

    private String description;

    private ClusterState(String description){
        this.description = description;
    }

    public String toString() {
        return this.description;
    }
}
