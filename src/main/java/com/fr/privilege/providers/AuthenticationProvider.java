package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Checks who logs in, kept in privilege.xml.
 */
public interface AuthenticationProvider extends XMLable, Serializable {

    /**
     * @return whether the authentication is a known user with the right password
     */
    boolean authenticate(Authentication authentication) throws Exception;
}
