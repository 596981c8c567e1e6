package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.form.stub.FormletSessionService;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.plugin.PluginLoader;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;
import com.fr.stable.fun.Service;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.ServletContext;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.ThreadLocalUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The program's start: sets the env over the web application's WEB-INF, reads its plugins, starts
 * the modules, then hands every request (GET or POST) to the service of its op, unless it belongs
 * to another node of the cluster.
 */
public class ReportServlet extends HttpServlet {

    public void init() throws ServletException {
        super.init();
        FRContext.setCurrentEnv(new ServerEnv(getServletContext()));
        PluginLoader.init();
        FRLogger.getLogger().initRecord(DBRecordManager.getInstance());
        ModuleContext.startModule(BaseModule.class.getName());
        // The form engine's stand-in (stubs): op=formlet_session opens a widget session over a form file.
        ReportDispatcher.registerGroupService(new Service[]{new FormletSessionService()});
        ServletContext.fireServletStartListener();
        // Called last, after the start listeners, to mark start-up as done.
        ModuleContext.startFinish();
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            // Saved before the cluster check, so the parameters are in place whichever path takes
            // the request.
            saveRequestVariables(req, sessionID);
            // True when the request belongs to another node of the cluster; it is then not
            // dispatched here.
            if (!ClusterHelper.CheckClusterDispatch(req, res, op, sessionID)) {
                ReportDispatcher.dispatch(req, res, op, sessionID);
            }
        } catch (IOException e) {
            // IOExceptions go out unchanged. Any other failure is logged and wrapped in a
            // ServletException.
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new ServletException(e);
        } finally {
            // Cleared in finally because servlet threads are reused. Otherwise one request's saved
            // parameters and namespace would reach the next request on the same thread.
            ThreadLocalUtils.clear();
        }
    }

    /**
     * The names the server sets for the request (ParameterConsts), kept for the formulas of this
     * thread until ThreadLocalUtils clears them, with the namespace of the session it names.
     */
    private static void saveRequestVariables(HttpServletRequest req, String sessionID) {
        // Scheme, host and port, with the port written even when it is the scheme's default.
        String serverURL = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
        Calculator.putThreadSavedParameter(CalculatorProvider.SESSION_ID, sessionID);
        Calculator.putThreadSavedParameter(CalculatorProvider.SERVLET_URL, WebUtils.createServletURL(req));
        Calculator.putThreadSavedParameter(CalculatorProvider.SERVER_URL, serverURL);
        Calculator.putThreadSavedParameter(CalculatorProvider.SERVER_SCHEMA, req.getScheme());
        Calculator.putThreadSavedParameter(CalculatorProvider.SERVER_NAME, req.getServerName());
        Calculator.putThreadSavedParameter(CalculatorProvider.SERVER_PORT, req.getServerPort());
        Calculator.putThreadSavedParameter(CalculatorProvider.CONTEXT_PATH, req.getContextPath());
        Calculator.putThreadSavedParameter(CalculatorProvider.SESSION_HEART_BEAT, ConfigManager.getProviderInstance().isSendHeartBeat());
        // Only a session ID the server knows adds its namespace; SESSION_ID is saved for any
        // request.
        if (SessionDealWith.hasSessionID(sessionID)) {
            Calculator.putThreadSavedNameSpace(SessionIDInfor.asNameSpace(sessionID));
        }
    }

    public void destroy() {
        // Stops in reverse of start: listeners, then modules, then the log record.
        ServletContext.fireServletStopListener();
        ModuleContext.stopModules();
        FRLogger.getLogger().closeRecord();
        super.destroy();
    }
}
