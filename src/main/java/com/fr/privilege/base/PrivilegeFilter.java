package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * The way reports are filtered by privilege, kept in privilege.xml.
 */
public interface PrivilegeFilter extends XMLable, Serializable {

    /**
     * @return the kind of filter
     */
    int getID();
}
