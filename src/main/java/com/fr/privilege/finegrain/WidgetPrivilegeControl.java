package com.fr.privilege.finegrain;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Roles a widget is shown to or hidden from, and usable or unusable for. The visible and usable
 * roles turn a hidden or disabled widget on; the invisible and unusable roles turn a shown or
 * enabled widget off. A user of several roles gets the most a role allows.
 */
public class WidgetPrivilegeControl implements XMLable, Serializable {
    public static final String XML_TAG = "PrivilegeControl";

    /**
     * Insertion-ordered sets drop duplicates, and writeXML joins each set in the order its roles
     * were added.
     */
    private Set<String> visibleRoles = new LinkedHashSet<String>();
    private Set<String> invisibleRoles = new LinkedHashSet<String>();
    private Set<String> usableRoles = new LinkedHashSet<String>();
    private Set<String> unusableRoles = new LinkedHashSet<String>();

    public boolean checkVisiable(String role) {
        return visibleRoles.contains(role);
    }

    public boolean checkInvisible(String role) {
        return invisibleRoles.contains(role);
    }

    public boolean checkUsable(String role) {
        return usableRoles.contains(role);
    }

    public boolean checkUnusable(String role) {
        return unusableRoles.contains(role);
    }

    public void addVisiableRole(String role) {
        visibleRoles.add(role);
    }

    public void removeVisiableRole(String role) {
        visibleRoles.remove(role);
    }

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    public void addUsableRole(String role) {
        usableRoles.add(role);
    }

    public void removeUsableRole(String role) {
        usableRoles.remove(role);
    }

    public void addUnusableRole(String role) {
        unusableRoles.add(role);
    }

    public void removeUnusableRole(String role) {
        unusableRoles.remove(role);
    }

    public boolean isEmpty() {
        return visibleRoles.isEmpty() && invisibleRoles.isEmpty() && usableRoles.isEmpty() && unusableRoles.isEmpty();
    }

    /**
     * Whether the widget is hidden from a user of these roles: a shown widget when every role is
     * an invisible one, a hidden widget when no role is a visible one.
     */
    public boolean isInvisible(boolean visible, String[] roles) {
        // With roles {a, b} and invisible {a}, a shown widget stays shown because b is not
        // invisible. With no roles, containsAll is true, so a shown widget is hidden, and a hidden
        // one stays hidden.
        return visible ? invisibleRoles.containsAll(Arrays.asList(roles)) : !containsAny(visibleRoles, roles);
    }

    /**
     * Whether the widget is disabled for a user of these roles, as isInvisible.
     */
    public boolean isDisable(boolean enabled, String[] roles) {
        // The same rules apply: with no roles, an enabled widget is disabled and a disabled one
        // stays disabled.
        return enabled ? unusableRoles.containsAll(Arrays.asList(roles)) : !containsAny(usableRoles, roles);
    }

    private static boolean containsAny(Set<String> set, String[] roles) {
        for (String role : roles) {
            if (set.contains(role)) {
                return true;
            }
        }
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            read(reader, "visible", visibleRoles);
            read(reader, "invisible", invisibleRoles);
            read(reader, "usable", usableRoles);
            read(reader, "unusable", unusableRoles);
        }
    }

    private static void read(XMLableReader reader, String name, Set<String> roles) {
        // The set is cleared first, so an absent attribute leaves it empty instead of keeping
        // earlier roles.
        roles.clear();
        String value = reader.getAttrAsString(name, null);
        if (StringUtils.isNotEmpty(value)) {
            // The value is split on "," without trimming, so "a, b" gives "a" and " b". A role
            // name holding a comma comes back as two roles.
            roles.addAll(Arrays.asList(value.split(",")));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        write(writer, "visible", visibleRoles);
        write(writer, "invisible", invisibleRoles);
        write(writer, "usable", usableRoles);
        write(writer, "unusable", unusableRoles);
        writer.end();
    }

    private static void write(XMLPrintWriter writer, String name, Set<String> roles) {
        // An empty set writes no attribute, which read turns back into an empty set.
        if (!roles.isEmpty()) {
            writer.attr(name, StringUtils.join(",", roles.toArray()));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Each set is copied so that the clone's roles change independently of the original's.
        WidgetPrivilegeControl control = (WidgetPrivilegeControl) super.clone();
        control.visibleRoles = new LinkedHashSet<String>(visibleRoles);
        control.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        control.usableRoles = new LinkedHashSet<String>(usableRoles);
        control.unusableRoles = new LinkedHashSet<String>(unusableRoles);
        return control;
    }
}
