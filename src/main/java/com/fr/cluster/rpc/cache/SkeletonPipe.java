package com.fr.cluster.rpc.cache;

import java.io.Serializable;

/**
 * A skeleton that hands a copy of itself to its members, so that they can answer its cached
 * methods locally.
 */
public interface SkeletonPipe {

    /**
     * @param identifier the key the member caches the copy under
     * @return a serializable copy of the skeleton
     */
    Object fetchSkeleton(Serializable identifier);
}
