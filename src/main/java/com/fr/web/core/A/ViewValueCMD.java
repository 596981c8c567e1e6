/*
 * For the "viewvalue" widget command, converts between a dictionary widget's stored value and its
 * shown text and returns JSON of the form {"value": ...}. A non-blank __value__ is looked up with
 * getViewValue; failing that, a non-blank __text__ goes through getModuleValue. Widgets that are
 * not DictionaryContainers, and any exception during the lookup, yield "{}".
 */
package com.fr.web.core.A;

import com.fr.base.BaseUtils;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewValueCMD extends AbstractWidgetCMD {

    protected String buildResult(HttpServletRequest req, HttpServletResponse res, SessionIDInfor idInfor, Widget widget) throws JSONException {
        if (!(widget instanceof DictionaryContainer)) {
            return "{}";
        }

        String value = WebUtils.getHTTPRequestParameter(req, "__value__");
        String text = WebUtils.getHTTPRequestParameter(req, "__text__");
        DictionaryContainer dictionaryWidget = (DictionaryContainer) widget;

        Calculator calculator = idInfor.createSessionCalculator(req, res);

        JSONObject jsonObject = new JSONObject();
        Object viewValue = null;
        try {
            if (StringUtils.isNotBlank(value)) {
                viewValue = dictionaryWidget.getViewValue(value, calculator, idInfor, req);
            } else if (StringUtils.isNotBlank(text)) {
                viewValue = dictionaryWidget.getModuleValue(text, calculator, idInfor, req);
            }

            // With no lookup result, a parameter equal to the empty string is echoed, so __value__
            // "" gives {"value":""}. A missing parameter, or one of only spaces that finds
            // nothing, leaves the object empty and "{}" is returned.
            if (viewValue != null) {
                jsonObject.put("value", viewValue);
            } else if (ComparatorUtils.equals("", value)) {
                jsonObject.put("value", value);
            } else if (ComparatorUtils.equals("", text)) {
                jsonObject.put("value", text);
            }
        } catch (Exception e) {
            return "{}";
        }
        return BaseUtils.jsonEncode(jsonObject);
    }

    public String getCMD() {
        return "viewvalue";
    }
}
