package com.fr.web.core;

import com.fr.base.IconManager;
import com.fr.stable.fun.Service;
import com.fr.web.core.A.ClusterShareAction;
import com.fr.web.core.A.EmbResourceService;
import com.fr.web.core.A.ErrorPageService;
import com.fr.web.core.A.FrAttachService;
import com.fr.web.core.A.FrBaseService;
import com.fr.web.core.A.RegIntranetService;
import com.fr.web.core.A.ResourceService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the service of its op: first the services the modules and plugins
 * registered, then the built-in ones (the icons of op toolbar_icon among them). A request whose
 * op no service takes gets the error page.
 */
public class ReportDispatcher {

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

    /**
     * Created once when the class loads. Of two built-ins with the same op, the earlier one here
     * wins.
     */
    private static final Service[] BUILT_IN = {
            FrBaseService.getInstance(),
            FrAttachService.getInstance(),
            ResourceService.getInstance(),
            EmbResourceService.getInstance(),
            ErrorPageService.getInstance(),
            RegIntranetService.getInstance(),
            ClusterShareAction.getInstance()
    };

    private ReportDispatcher() {
    }

    /**
     * Registers the services by their op; of two with the same op the one earlier in the array (or
     * registered before) is kept.
     */
    public static void registerGroupService(Service[] services) {
        // A null array registers nothing, and null entries are skipped.
        for (int i = 0; services != null && i < services.length; i++) {
            if (services[i] != null && !SERVICES.containsKey(services[i].actionOP())) {
                SERVICES.put(services[i].actionOP(), services[i]);
            }
        }
    }

    public static void dispatch(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        Service service = getService(op);
        // A null op and an op no service takes both end on the error page.
        if (service == null) {
            service = ErrorPageService.getInstance();
        }
        service.process(req, res, sessionID, op);
    }

    private static Service getService(String op) {
        // ConcurrentHashMap refuses null keys, so a null op must not reach SERVICES.get.
        if (op == null) {
            return null;
        }
        Service service = SERVICES.get(op);
        // Registered services come before built-ins; the loop stops at the first built-in with the
        // op.
        for (int i = 0; service == null && i < BUILT_IN.length; i++) {
            if (op.equals(BUILT_IN[i].actionOP())) {
                service = BUILT_IN[i];
            }
        }
        if (service == null && IconManager.OP.equals(op)) {
            // Got only when asked for, as it loads all the icon images.
            service = IconManager.getIconManager();
        }
        return service;
    }
}
