package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * An authentication that is only its roles, given as one string joined by "&&" (the form of
 * PrivilegeManager.getUserRoleString).
 */
public class RoleAuthentication implements Authentication {
    private static final String CONNECTOR = "&&";

    private String userName;

    public RoleAuthentication(String userName) {
        this.userName = userName;
    }

    /**
     * @return the role string
     */
    public String getUserName() {
        return userName;
    }

    public String[] getRole() {
        // Null gives no role. split drops trailing empty strings but keeps leading and inner ones:
        // "a&&&&b" gives a, "", b, and "" gives one empty role.
        return userName == null ? new String[0] : userName.split(CONNECTOR);
    }

    public AuthorityBridge[] getAuthorities() {
        String[] roles = getRole();
        AuthorityBridge[] authorities = new AuthorityBridge[roles.length];
        for (int i = 0; i < roles.length; i++) {
            // One Authority per role, in string order, with duplicates kept.
            authorities[i] = new Authority(roles[i]);
        }
        return authorities;
    }
}
