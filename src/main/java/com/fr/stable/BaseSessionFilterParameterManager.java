package com.fr.stable;

/**
 * Names of the parameters the session sets from the login (user, roles, positions, root flag):
 * they are never taken from the request and never passed on in links.
 */
public class BaseSessionFilterParameterManager {

    private static final String[] FILTER_PARAMETERS = {
            Constants.P.PRIVILEGE_USERNAME,
            Constants.P.PRIVILEGE_AUTHORITY,
            Constants.P.PRIVILEGE_DEPARTMETN_AND_POST,
            Constants.P.PRIVILEGE_ISROOT
    };

    private BaseSessionFilterParameterManager() {
    }

    /**
     * A new array on each call.
     */
    public static String[] getFilterParameters() {
        // Cloned so that callers cannot change the shared list that decides which names are
        // filtered.
        return FILTER_PARAMETERS.clone();
    }
}
