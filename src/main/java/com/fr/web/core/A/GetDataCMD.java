/*
 * For the "getdata" widget command, builds a session calculator and returns the field editor's
 * createJSONData result, JSON-encoded, for AbstractWidgetCMD to write out.
 */
package com.fr.web.core.A;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetDataCMD extends AbstractWidgetCMD {

    public String getCMD() {
        return "getdata";
    }

    protected String buildResult(HttpServletRequest req, HttpServletResponse res, SessionIDInfor idInfor, Widget widget) throws Exception {
        Calculator calculator = idInfor.createSessionCalculator(req, res);
        // The cast holds because AbstractWidgetCMD calls buildResult only for FieldEditor widgets.
        return BaseUtils.jsonEncode(((FieldEditor) widget).createJSONData(idInfor, calculator, req));
    }

}
