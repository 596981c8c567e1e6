/*
 * Renders the user-facing error page from a fixed classpath HTML template. It starts from the
 * request's session-ID parameter map, adds the server charset under the charset key, and writes
 * the filled template to the response. One public static instance is shared.
 */
package com.fr.web.core.A;

import com.fr.base.ConfigManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示给用户的出错页服务
 */

public class ErrorPageService extends NoSessionIDService {

    public static final ErrorPageService instance = new ErrorPageService();

    public static ErrorPageService getInstance() {
        return instance;
    }

    private ErrorPageService() {
    }

    public String actionOP() {
        return "error";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String errorPage = "/com/fr/web/core/error.html";
        Map cache = WebUtils.createSessionIDParameterMap(req);
        String charset = ConfigManager.getProviderInstance().getServerCharset();
        // The charset is HTML-encoded so its text cannot break the markup where the template
        // inserts it.
        cache.put("charset", CodeUtils.htmlEncode(charset));
        WebUtils.writeOutTemplate(errorPage, res, cache);
    }

}
