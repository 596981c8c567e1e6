package com.fr.general.privilege;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Kept in the HTTP session: the reports a logged-in user was linked to by a hyperlink (with the
 * op the link opens them with), which the user may then open without a privilege check.
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

    private final Set<String> links = new HashSet<String>();

    public NoCheckHyperLinkSessionAttribute(String userName, String path, String op) {
        putHyperLinkInfo(userName, path, op);
    }

    /**
     * Synchronized because requests of one session may add links at once, and a HashSet does not
     * guard itself.
     */
    public synchronized void putHyperLinkInfo(String userName, String path, String op) {
        links.add(key(userName, path, op));
    }

    private static String key(String userName, String path, String op) {
        // Joined with newlines, so e.g. "ab","c" and "a","bc" give different keys.
        return userName + '\n' + path + '\n' + op;
    }
}
