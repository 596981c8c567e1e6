package com.fr.stable.fun.mark;

/**
 * An extension ordered by layer: the higher index wins.
 */
public interface Layer {
    /**
     * Only the relative order counts: the greatest index wins.
     */
    int layerIndex();
}
