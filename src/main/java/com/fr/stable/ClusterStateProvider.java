package com.fr.stable;

/**
 * The running state of this node in a cluster.
 */
public interface ClusterStateProvider {
}
