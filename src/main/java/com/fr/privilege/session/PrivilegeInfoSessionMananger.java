package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpSession;

/**
 * Reads the logged in user from the session: fr_username, the roles in fr_authority and the
 * departments and posts in fr_userposition.
 */
public class PrivilegeInfoSessionMananger {

    private PrivilegeInfoSessionMananger() {
    }

    public static String getCurrentUserName(HttpSession session) {
        Object name = session.getAttribute("fr_username");
        // Any non-null attribute is turned into text, whatever type it was stored as.
        return name == null ? null : name.toString();
    }

    public static FArray getCurrentAuthorities(HttpSession session) {
        return toFArray(session.getAttribute("fr_authority"));
    }

    public static FArray getCurrentDepartmentAndPost(HttpSession session) {
        return toFArray(session.getAttribute("fr_userposition"));
    }

    /**
     * Null stays null and an FArray is returned as it is. An Object[] is wrapped, and any other
     * single value becomes a one-element array; for example, the role "admin" gives [admin].
     */
    private static FArray toFArray(Object value) {
        if (value == null || value instanceof FArray) {
            return (FArray) value;
        }
        return value instanceof Object[] ? new FArray((Object[]) value) : new FArray(new Object[]{value});
    }
}
