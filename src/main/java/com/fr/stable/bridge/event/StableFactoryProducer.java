package com.fr.stable.bridge.event;

/**
 * Registers resources of some types in StableFactory, and registers them again on request.
 */
public interface StableFactoryProducer {

    /**
     * Called by reInject for each type this producer was added under.
     */
    void reInject(StableFactoryResourceType type);
}
