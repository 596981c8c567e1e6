/*
 * Resolves the widget a request targets and writes text built by a subclass back as the response
 * body. actionCMD looks up the session by its ID, and only a WidgetSessionIDInfor is asked to
 * inspect the request for a widget. A NameWidget is replaced by the widget built from the
 * configuration registered under its name. Only a FieldEditor reaches buildResult, whose string
 * writeResponse prints; every other case writes nothing.
 */
package com.fr.web.core.A;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractWidgetCMD extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor idInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (idInfor instanceof WidgetSessionIDInfor) {
            Widget widget = ((WidgetSessionIDInfor) idInfor).inspectWidget(req, res);
            // A null widget ends the request with an empty response body.
            if (widget == null) {
                return;
            }

            // Swapping here means the FieldEditor check below tests the configured widget's type,
            // not the NameWidget's.
            if (widget instanceof NameWidget) {
                widget = WidgetManager.getProviderInstance().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
            }

            if (widget instanceof FieldEditor) {
                this.writeResponse(res, buildResult(req, res, idInfor, widget));
            }
        }
    }

    /**
     * Subclasses return the whole response text and are only called with a FieldEditor widget, so
     * they may cast to it.
     */
    protected abstract String buildResult(HttpServletRequest req, HttpServletResponse res, SessionIDInfor idInfor, Widget widget) throws Exception;

    private void writeResponse(HttpServletResponse res, String response) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(response);
        writer.flush();
        writer.close();
    }
}
