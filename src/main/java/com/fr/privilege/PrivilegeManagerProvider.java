package com.fr.privilege;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.file.RemoteXMLFileManagerProvider;

/**
 * The privilege settings of privilege.xml; on a cluster member a proxy of the leader's manager.
 */
public interface PrivilegeManagerProvider extends RemoteXMLFileManagerProvider {

    /**
     * Reads the settings from privilege.xml; the result tells whether reading succeeded.
     */
    boolean readXMLFile();

    String getRootManagerName();

    /**
     * @return the root password, encoded by the custom password validator when there is one
     */
    String getRootManagerPassword();

    AuthenticationProvider getAuthenticationProvider();

    /**
     * Decides how reports are filtered by privilege; an AuthorityControlFilter filters by role.
     */
    PrivilegeFilter getPrivilegeFilter();

    void setPrivilegeFilter(PrivilegeFilter privilegeFilter);
}
