/*
 * Handles the "evaluate_formula" command by evaluating the request's expression parameter with a
 * Calculator and writing the value back as a JSON object under the "result" key. Session data is
 * added only when the session id resolves.
 */
package com.fr.web.core.A;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 计算公式并返回结果
 */
public class EvaluateFormulaCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "evaluate_formula";
    }

    public void actionCMD(HttpServletRequest req,HttpServletResponse res, String sessionIDInfo) throws Exception {
        String expression = WebUtils.getHTTPRequestParameter(req, "expression");
        // Stays null when evaluation throws UtilEvalError, so a failed formula still gets a normal
        // JSON reply rather than an error.
        Object result = null;

        try{
            Calculator calculator = Calculator.createCalculator();
            SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionIDInfo);
            // If the session id does not resolve, the formula sees only the request parameters and
            // no table data source.
            if(sessionIDInfor != null){
                calculator.setAttribute(TableDataSource.KEY, sessionIDInfor.getTableDataSource());
                calculator.pushNameSpace(SessionIDInfor.asNameSpace(sessionIDInfo));
            }
            ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInforContainMPCache(req));
            // Request parameters are pushed after any session namespace.
            calculator.pushNameSpace(nameSpace);
            result = calculator.evalValue(expression);
        }catch (UtilEvalError e){
            //ignore
        }

        // The writer is flushed and then closed once the single JSON object is written.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        com.fr.json.JSONObject jo = new com.fr.json.JSONObject();
        jo.put("result", result);
        jo.write(pw);
        pw.flush();
        pw.close();
    }

}
