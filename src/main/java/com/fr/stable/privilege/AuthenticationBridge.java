package com.fr.stable.privilege;

/**
 * A login as the lower layers see it.
 */
public interface AuthenticationBridge {

    /**
     * @return the roles granted to the user
     */
    AuthorityBridge[] getAuthorities();
}
