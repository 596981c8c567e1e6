package com.fr.stable.privilege;

/**
 * A role granted to an authenticated user.
 */
public interface AuthorityBridge {

    /**
     * The name that identifies the role among those granted to the user.
     */
    String getName();
}
