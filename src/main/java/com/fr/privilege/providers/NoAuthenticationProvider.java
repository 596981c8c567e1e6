package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * No authentication set up: nobody is authenticated and there are no roles.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    /**
     * Always false, so every login fails while no authentication is set up.
     */
    public boolean authenticate(Authentication authentication) {
        return false;
    }

    /**
     * An empty array rather than null, so callers can loop over it without a check.
     */
    public Authority[] listAuthorities() {
        return new Authority[0];
    }
}
