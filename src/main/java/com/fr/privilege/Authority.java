/*
 * Holds a role name, set once at construction, as a serializable authority a user carries.
 */
package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * A role, by name.
 */
public class Authority implements AuthorityBridge, Serializable {
    private String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
