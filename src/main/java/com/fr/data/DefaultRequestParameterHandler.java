/*
 * Resolves a named parameter from one of several request sources: plain parameters, attributes, a
 * JSON blob in __parameters__, the session, or a JSON request body. The body can be read only
 * once, so the first read copies every top-level key into request attributes and sets a marker.
 * Later calls then answer from attributes. Any failure yields null instead of an exception.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestParameterHandler;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultRequestParameterHandler extends AbstractRequestParameterHandler {

    private static DefaultRequestParameterHandler instance;

    /**
     * Lazily creates the single instance, and synchronizing the method keeps concurrent first
     * calls from building two.
     */
    public synchronized static DefaultRequestParameterHandler getInstance() {
        if (instance == null) {
            instance = new DefaultRequestParameterHandler();
        }
        return instance;
    }

    public Object getParameterFromRequest(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    public Object getParameterFromAttribute(HttpServletRequest req, String name) {
        return req.getAttribute(name);
    }

    @Override
    public Object getParameterFromJSONParameters(HttpServletRequest req, String name) {
        Object result = null;
        // The __parameters__ request parameter takes precedence, and the attribute of the same
        // name is used only when the parameter is absent.
        String jsonParams = req.getParameter("__parameters__");

        if (jsonParams == null) {
            Object attribute = req.getAttribute("__parameters__");
            jsonParams = attribute == null ? null : attribute.toString();
        }
        if (jsonParams != null) {
            try {
                Map paras = GeneralUtils.jsonString2Map(CodeUtils.decodeText(jsonParams));
                // Only SUBJECT is rendered as a template, evaluated with a fresh Calculator. Every
                // other name returns the raw map value.
                if (ComparatorUtils.equals(name, "SUBJECT")) {
                    result = TemplateUtils.render((String) paras.get(name), Calculator.createCalculator());
                } else {
                    result = paras.get(name);
                }
            } catch (JSONException e) {

            } catch (Exception e) {
                FRLogger.getLogger().info(name);
            }
        }
        return result;
    }

    // session参数
    public Object getParameterFromSession(HttpServletRequest req, String name) {
        Object result = null;
        // Passing false means a request without a session gets null here instead of having a
        // session created.
        HttpSession sess = req.getSession(false);
        if (sess != null) {
            result = sess.getAttribute(name);
        }
        return result;
    }

    public Object getParameterFromRequestInputStream(HttpServletRequest req, String name) {

        Object obj = null;
        ServletInputStream is;

        try {
            // The marker shows the body was already consumed, so values come from the attributes
            // copied on the first read.
            if (req.getAttribute("__STREAMCLOSED__") != null) {
                return req.getAttribute(name);
            }

            is = req.getInputStream();

            if (is == null) {
                return obj;
            }

            byte[] data = IOUtils.inputStream2Bytes(is);

            // The marker is set before the empty check, so an empty body is also never read again.
            req.setAttribute("__STREAMCLOSED__", "");

            if (data == null || data.length == 0) {
                return obj;
            }

            // The raw bytes are kept under DataUtils.REQ_IN so other code can still reach the
            // consumed body.
            req.setAttribute(DataUtils.REQ_IN, data);
            //未指定编码时按UTF-8解码
            String encode = req.getParameter("__CHARSET__");
            // Without __CHARSET__, the body is decoded as UTF-8.
            encode = StringUtils.isEmpty(encode) ? "UTF-8" : encode;
            String result = new String(data, encode);

            JSONObject jo = new JSONObject(result);
            Iterator it = jo.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Every top-level key is copied, not only the one requested, so later lookups of
                // other names also succeed.
                req.setAttribute(key, jo.get(key));
            }

            // Any exception or error here or above, such as a body that is not a JSON object,
            // leaves obj as null.
            obj = jo.get(name);

        } catch (Exception e) {
        } catch (Error er) {

        }

        return obj;
    }
}
