package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An authentication provider that also knows every role there is; it keeps no settings of its own.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {

    /**
     * @return every role of the users it authenticates
     */
    public abstract Authority[] listAuthorities() throws Exception;

    /**
     * Nothing to read or write: a provider of this kind keeps no settings, so its XML element
     * stays empty.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * There are no fields, so the shallow copy from Object.clone is a full copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
