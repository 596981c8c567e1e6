/*
 * Loads the privilege manager from an in-memory env file map and checks the root user fields, the
 * password round trip through a write and re-init, the root check on requests, and how roles come
 * from a calculator or an authentication.
 */
package com.fr.privilege;

import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.web.WebTestKit;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrivilegeManagerTest {

    /** Authenticates everybody; the roles come from the authentication. */
    public static class TrustingProvider extends AbstractAuthenticationProvider {
        /**
         * Accepting every authentication lets the last assertion depend only on how authorities
         * turn into roles.
         */
        public boolean authenticate(Authentication authentication) {
            return true;
        }

        public Authority[] listAuthorities() {
            return new Authority[0];
        }
    }

    /**
     * A proxy request that answers getParameter("fr_username") with the given name and returns
     * null for other calls.
     */
    private static HttpServletRequest request(final String userName) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getParameter") && "fr_username".equals(args[0])) {
                            return userName;
                        }
                        return null;
                    }
                });
    }

    @Test
    public void privilegeXmlRootUserAndRoles() throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        // The password is stored encoded, the mobile attribute on the root tag is read as the root
        // manager's mobile, and PVFILTER names the filter class.
        files.put("privilege.xml", "<PrivilegeManager xmlVersion=\"20151125\" mobile=\"555\">"
                + "<rootManagerName>boss</rootManagerName>"
                + "<rootManagerPassword>" + CodeUtils.passwordEncode("secret") + "</rootManagerPassword>"
                + "<ForwardUrl>/home</ForwardUrl>"
                + "<PVFILTER class=\"" + AuthorityControlFilter.class.getName() + "\"/>"
                + "</PrivilegeManager>");
        // The env reads and writes its resources through this map, so the written XML can be
        // checked right in it.
        WebTestKit.useEnv(files);

        PrivilegeManager manager = PrivilegeManager.getInstance();
        assertEquals("boss", manager.getRootManagerName());
        assertEquals("secret", manager.getRootManagerPassword());
        assertEquals("555", manager.getRootManagerMobile());
        assertEquals("/home", manager.getForwardUrl());
        // The filter is named by class in the XML but reported by its ID.
        assertEquals(AuthorityControlFilter.ID, manager.getPrivilegeFilterType());

        manager.setRootManagerPassword("changed");
        assertTrue(manager.writeResource());
        // The password is written encoded, so the plain text "changed" does not appear in the
        // stored XML, yet reinit reads it back as "changed".
        assertFalse(files.get("privilege.xml").contains("changed"));
        PrivilegeManager.reinit();
        assertEquals("changed", PrivilegeManager.getInstance().getRootManagerPassword());
        assertEquals("/home", PrivilegeManager.getInstance().getForwardUrl());

        assertTrue(PrivilegeManager.checkIsRoot(request("boss"), null));
        // A request with no user name is also accepted as root here, while any other name such as
        // "guest" is not.
        assertTrue(PrivilegeManager.checkIsRoot(request(null), null));
        assertFalse(PrivilegeManager.checkIsRoot(request("guest"), null));

        Calculator calculator = Calculator.createCalculator();
        // Roles held under this calculator key are separated by "&&", so "sales&&hr" yields two
        // roles.
        calculator.set("fr_authentication_key", "sales&&hr");
        assertArrayEquals(new String[]{"sales", "hr"}, PrivilegeManager.getRoleFromCalculator(calculator));

        assertArrayEquals(new String[]{"a", "b"}, PrivilegeManager.getRoleFromAuthentication(new RoleAuthentication("a&&b")));
        Authentication user = new Authentication() {
            public String[] getRole() {
                return new String[0];
            }

            public AuthorityBridge[] getAuthorities() {
                return new AuthorityBridge[]{new Authority("root"), new Authority("sales")};
            }
        };
        // With no roles and no provider set, the authorities give no roles; once TrustingProvider
        // is set, they give "sales", and "root" is left out.
        assertArrayEquals(new String[0], PrivilegeManager.getRoleFromAuthentication(user));
        PrivilegeManager.getInstance().setAuthenticationProvider(new TrustingProvider());
        assertArrayEquals(new String[]{"sales"}, PrivilegeManager.getRoleFromAuthentication(user));
    }
}
