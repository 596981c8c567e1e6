package com.fr.stable.bridge.event;

/**
 * Uses resources registered in StableFactory and is told when those of a type change.
 */
public interface StableFactoryCustomer {

    /**
     * Called on the registering thread, once per call that added files.
     */
    void resourceUpdated(StableFactoryResourceType type);
}
