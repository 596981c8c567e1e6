/*
 * Base class for HTTP authentication processors. It reports API level 1 and layer index -1 and
 * refuses password changes by default.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractHttpAuthProcessor implements HttpAuthProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public boolean changePassword(String username, String oldPassword, String newPassword) {
        // The arguments are ignored and false is reported, so no password change ever succeeds
        // unless a subclass overrides this method.
        return false;
    }

}
