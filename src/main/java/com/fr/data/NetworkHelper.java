/*
 * Gathers servlet helpers that build the server URL, read request parameters and create response
 * writers. Most parameter getters go through getHTTPRequestEncodeParameter. It asks a
 * RequestParameterHandler to find the name in a fixed order of sources and, by default, decodes
 * the result in checkURLDecode; the typed getters then convert that string. The URL builder, the
 * parameter lookup and the writer factory each ask the ExtraClassManager for a plugin object and
 * use it when present. The lookup and the writer factory fall back to a default singleton.
 * getOriginalURL and writeOutTemplate reuse these paths to rebuild the request URL and to render a
 * template into the response.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.PrintWriterProcessor;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WEB常用的辅助操作.
 */

public class NetworkHelper {

    public static String createServletURL(HttpServletRequest request) {
        StringBuilder param = new StringBuilder();
        param.append(request.getContextPath());
        // The result is the context path, a slash and the configured servlet mapping, so a context
        // path /app and a mapping report give /app/report.
        param.append('/').append(ManagerFactory.getConfigProvider().getServletMapping());
        ExtraClassManagerProvider provider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if (provider != null) {
            ServletURLTransformer t = (ServletURLTransformer) provider.getSingle("ServletURLTransformer");
            if (t != null) {
                // A registered transformer gets the built prefix and its return value replaces the
                // default URL entirely.
                return t.transform(request, param);
            }
        }
        return param.toString();
    }

    public static InputStream getRequestInputStream(HttpServletRequest request) {
        // Reads a body already stored as a byte array under this attribute, so each call returns a
        // fresh stream over the same bytes and the body can be read more than once.
        byte[] bytes = (byte[]) request.getAttribute("__inputstream__");

        return new ByteArrayInputStream(bytes);
    }

    public static String getHTTPRequestParameter(HttpServletRequest request, String param) {
        // Decoding is on, so a name found nowhere yields null from checkURLDecode, not an empty
        // string.
        return getHTTPRequestEncodeParameter(request, param, true);
    }

    public static String getHTTPRequestParameter(HttpServletRequest request, String... params) {
        if (params != null) {
            // Names are tried in the given order and the first non-null value wins, so with names
            // a and b a value under b is returned only when a is absent everywhere.
            for (String param : params) {
                String value = getHTTPRequestParameter(request, param);
                if (value != null) {
                    return value;
                }
//              直到发现存在这个参数为止
            }
        }
        // Unlike the single-name overload, this one returns an empty string when no name matches
        // or no names are given.
        return "";
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest request, String param) {
        // Boolean.valueOf gives true only for the text true in any letter case; a missing
        // parameter (null) or any other text gives false.
        return Boolean.valueOf(NetworkHelper.getHTTPRequestParameter(request, param));
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest request, String param) {
        return getHTTPRequestIntParameter(request, param, -1);
    }

    /**
     * 获取int类型的http请求参数
     *
     * @param request    HttpServletRequest
     * @param param      参数
     * @param defaultInt 默认Int
     * @return 如果参数非法, 则返回defaultInt
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest request, String param, int defaultInt) {
        // A Number that is not whole is cut by intValue, so a parsed 3.7 becomes 3.
        Number num = GeneralUtils.string2Number(getHTTPRequestParameter(request, param));

        if (num == null) {
            return defaultInt;
        }

        return num.intValue();
    }

    public static String getHTTPRequestSessionIDParameter(HttpServletRequest request) {
        return getHTTPRequestParameter(request, "sessionID");
    }

    public static String getHTTPRequestFileNameParameter(HttpServletRequest request) {
        return getHTTPRequestParameter(request, "__filename__");
    }

    /**
     * 依次从请求、属性、JSON参数、会话、编码后的参数名以及请求流中获取参数值.
     */
    public static String getHTTPRequestEncodeParameter(HttpServletRequest request, String para1, boolean toCharset) {
        // The ExtraClassManager lookup may return null, as in createServletURL and
        // createPrintWriter.
        RequestParameterHandler provider = null;
        ExtraClassManagerProvider manager = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if (manager != null) {
            provider = (RequestParameterHandler) manager.getSingle("RequestParameterHandler");
        }

        if (provider == null) {
            provider = DefaultRequestParameterHandler.getInstance();
        }

        Object originPara1 = provider.getParameterFromRequest(request, para1);
        if (originPara1 == null) {
            originPara1 = provider.getParameterFromAttribute(request, para1);
        }
        if (originPara1 == null) {
            originPara1 = provider.getParameterFromJSONParameters(request, para1);
        }
        if (originPara1 == null) {
            originPara1 = provider.getParameterFromSession(request, para1);
        }

        if (originPara1 == null) {
            // Second pass under the CJK-encoded name, which skips the JSON parameters. para1 keeps
            // the encoded form from here on, so the stream lookup below also uses it whenever this
            // branch ran.
            para1 = CodeUtils.cjkEncode(para1);
            originPara1 = provider.getParameterFromRequest(request, para1);
            if (originPara1 == null) {
                originPara1 = provider.getParameterFromAttribute(request, para1);
            }
            if (originPara1 == null) {
                originPara1 = provider.getParameterFromSession(request, para1);
            }
        }

        //下面不再取attribute 或 session
        if (originPara1 == null) {
            //利用stream，可以读取json post过来的值.
            originPara1 = provider.getParameterFromRequestInputStream(request, para1);
        }

        // With toCharset false the raw object is only turned into text and no URL decoding
        // happens.
        return toCharset ? checkURLDecode(originPara1) : GeneralUtils.objectToString(originPara1);
    }

    private static String checkURLDecode(Object obj) {

        if (obj == null) {
            return null;
        }

        // Decoding takes two steps: CodeUtils.decodeText first, then standard UTF-8 URL decoding,
        // so an input of a%2Bb ends as a+b, and a plain + becomes a space.
        String paraValue = CodeUtils.decodeText(String.valueOf(obj));

        try {
            // Text such as 50% is not valid URL encoding and throws IllegalArgumentException; the
            // catch below keeps the decodeText output unchanged in that case.
            paraValue = URLDecoder.decode(paraValue, "UTF-8");
        } catch (UnsupportedEncodingException ue) {
            paraValue = null;
        } catch (IllegalArgumentException ie) {
            /* URLDecoder.decode(text, charset)的两个可能的异常：
               1. 当charset无效时，抛出UnsupportedEncodingException，返回null。
               2. 当text无法解码时，抛出IllegalArgumentException，原样返回text即可。
               */
        }

        return paraValue;
    }

    public static String getOriginalURL(HttpServletRequest request) {

        if (request == null) {
            return "";
        }

        StringBuffer url = request.getRequestURL();
        boolean isFirstPara = true;
        Iterator iter = request.getParameterMap().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The first parameter is joined with ? and every later one with &, so parameters x and
            // y give url?x=1&y=2.
            if (isFirstPara) {
                url.append('?');
                isFirstPara = false;
            } else {
                url.append('&');
            }

            url.append(entry.getKey().toString());

            url.append('=');

            // The value comes from the full lookup and decoding path, not straight from the
            // parameter map, so it may differ from the raw query text.
            url.append(getHTTPRequestParameter(request, entry.getKey().toString()));
        }
        // The whole rebuilt URL, base part included, is passed through cjkEncode before it is
        // returned.
        return CodeUtils.cjkEncode(url.toString());
    }

    public static void writeOutTemplate(String tmp, HttpServletResponse res, Map varMap) throws IOException {
        PrintWriter pw = createPrintWriter(res);

        // The template is rendered through the writer that createPrintWriter picked, in the server
        // charset.
        TemplateUtils.dealWithTemplate(tmp, pw, varMap);

        pw.flush();
        // Closing the writer ends writing through it, so nothing more can be added to the response
        // afterwards.
        pw.close();
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ManagerFactory.getConfigProvider().getServerCharset());
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        PrintWriterProcessor processor = null;
        ExtraClassManagerProvider provider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if (provider != null) {
            processor = (PrintWriterProcessor) provider.getSingle("PrintWriterProcessor");
        }

        if (processor == null) {
            processor = DefaultPrintWriterProcessor.getInstance();
        }

        // A plugin PrintWriterProcessor takes precedence over the default one for every writer
        // made here.
        return processor.createPrintWriter(res, charset);
    }

    public static void setCacheSettings(HttpServletResponse res) {
        res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=" + 3);
        res.reset();
    }
}
