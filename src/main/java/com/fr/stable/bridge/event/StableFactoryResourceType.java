package com.fr.stable.bridge.event;

/**
 * Kinds of web resources registered in StableFactory.
 */
public enum StableFactoryResourceType {
    /**
     * Each value gets its own producer and customer sets in the transponder.
     */
    TYPE_JS, TYPE_CSS
}
