package com.fr.general.privilege;

/**
 * Constants of the privilege control.
 */
public class PrivilegeConstants {

    /**
     * The role string of a request without a logged in user: a role no user has.
     */
    public static final String ROLE_UNDEFINED = "fr_role_undefined";

    private PrivilegeConstants() {
    }
}
