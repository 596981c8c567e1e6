package com.fr.stable;

/**
 * Told when the registration status has changed.
 */
public interface RegStatusChangedListener {

    /**
     * @param success whether the product is now registered
     */
    void regStatusChanged(boolean success);
}
