package com.fr.web.utils;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterCollector;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Collects the request's parameters when no plugin does: session attributes under their upper
 * cased names, request attributes, request parameters, the JSON of "__parameters__" and a JSON
 * request body.
 */
public class DefaultRequestParameterCollector extends AbstractRequestParameterCollector {

    private static final DefaultRequestParameterCollector INSTANCE = new DefaultRequestParameterCollector();

    private DefaultRequestParameterCollector() {
    }

    public static DefaultRequestParameterCollector getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getParametersFromSession(HttpServletRequest req) {
        Map<String, Object> params = new HashMap<String, Object>();
        // With false, reading parameters never creates a session.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Enumeration names = session.getAttributeNames();
            while (names.hasMoreElements()) {
                String name = String.valueOf(names.nextElement());
                // Two session names that differ only in case map to one key, and the later one in
                // the enumeration replaces the earlier.
                params.put(CodeUtils.decodeText(name).toUpperCase(), session.getAttribute(name));
            }
        }
        return params;
    }

    public Map<String, Object> getParametersFromAttribute(HttpServletRequest req) {
        Map<String, Object> params = new HashMap<String, Object>();
        Enumeration names = req.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = String.valueOf(names.nextElement());
            params.put(CodeUtils.decodeText(name), WebUtils.getHTTPRequestParameter(req, name));
        }
        return params;
    }

    public Map<String, Object> getParametersFromParameter(HttpServletRequest req) {
        Map<String, Object> params = new HashMap<String, Object>();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = String.valueOf(names.nextElement());
            String key = CodeUtils.decodeText(name);
            String value = WebUtils.getHTTPRequestParameter(req, name);
            params.put(key, value);
            // reportlet and formlet, in any case, are also kept under reportName and formletName.
            if ("reportlet".equalsIgnoreCase(key)) {
                params.put("reportName", value);
            }
            if ("formlet".equalsIgnoreCase(key)) {
                params.put("formletName", value);
            }
            try {
                // The URL-decoded name is added as well, so the value is found under both names.
                // For example, a%20b is also kept as "a b".
                params.put(URLDecoder.decode(key, "UTF-8"), value);
            } catch (Exception ignore) {
                // a name that does not URL decode stays as it is
            }
        }
        return params;
    }

    /**
     * The names and values of the JSON in "__parameters__"; it is taken out of the collected
     * parameters, together with the upper cased names it gives a value again.
     */
    public Map<String, Object> getParametersFromJSON(HttpServletRequest req, Map<String, Object> parametersFromReq) {
        Map<String, Object> params = new HashMap<String, Object>();
        Object json = parametersFromReq.get("__parameters__");
        if (json instanceof String) {
            try {
                // If parsing throws, nothing is removed yet, so the collected parameters stay
                // untouched.
                params.putAll(GeneralUtils.jsonString2Map((String) json));
                for (String key : params.keySet()) {
                    // Only the upper-cased name is removed. For a JSON key "name", NAME goes, but
                    // a collected "name" stays.
                    parametersFromReq.remove(key.toUpperCase());
                }
                parametersFromReq.remove("__parameters__");
            } catch (Exception e) {
                // not JSON: it stays an ordinary parameter
            }
        }
        return params;
    }

    /**
     * The names and values of a JSON request body. The body is read once; its bytes are kept in
     * the "__inputstream__" attribute, as the request parameter handler keeps them.
     */
    public Map<String, Object> getParametersFromReqInputStream(HttpServletRequest req) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            byte[] data = (byte[]) req.getAttribute("__inputstream__");
            // __STREAMCLOSED__ marks the stream as read even when no bytes came, so it is never
            // read twice.
            if (data == null && req.getAttribute("__STREAMCLOSED__") == null) {
                data = IOUtils.inputStream2Bytes(req.getInputStream());
                // Both attributes are set only after a read that succeeded.
                req.setAttribute("__STREAMCLOSED__", "");
                req.setAttribute("__inputstream__", data);
            }
            if (data != null && data.length > 0) {
                // __CHARSET__ names the body's charset; UTF-8 is used when it is missing or empty.
                String charset = req.getParameter("__CHARSET__");
                // An unknown charset or a body that is not JSON throws, and then no parameters are
                // given.
                params.putAll(GeneralUtils.jsonString2Map(new String(data, StringUtils.isEmpty(charset) ? "UTF-8" : charset)));
            }
        } catch (Exception e) {
            // no body, or one that is not JSON
        }
        return params;
    }
}
