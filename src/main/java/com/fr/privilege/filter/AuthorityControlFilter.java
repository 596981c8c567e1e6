/*
 * Keeps role names in a sorted set. privilege.xml fills the set one Authority child at a time, and
 * writeXML emits the names back in sorted order. The clone copies the set, so the two filters do
 * not share it.
 */
package com.fr.privilege.filter;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Set;
import java.util.TreeSet;

/**
 * Filters by role: holds the roles whose privileges it allocates.
 */
public class AuthorityControlFilter implements PrivilegeFilter {
    /**
     * The kind of filter that getID reports for this class.
     */
    public static final int ID = 1;
    private static final String AUTHORITY_TAG = "Authority";

    private TreeSet<String> authorities = new TreeSet<String>();

    public int getID() {
        return ID;
    }

    /**
     * Takes the roles into the allocation, as privilege.xml before 7.0.5 did not list them.
     */
    public void joinAuthorityAllocationWithPrivilege(Set<String> names) {
        // Names already present are not added twice, since the set keeps each name once.
        authorities.addAll(names);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && AUTHORITY_TAG.equals(reader.getTagName())) {
            // A tag without a name attribute still adds an entry: the given default.
            authorities.add(reader.getAttrAsString("name", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String name : authorities) {
            writer.startTAG(AUTHORITY_TAG).attr("name", name).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AuthorityControlFilter cloned = (AuthorityControlFilter) super.clone();
        cloned.authorities = new TreeSet<String>(authorities);
        return cloned;
    }
}
