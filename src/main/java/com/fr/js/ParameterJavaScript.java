/*
 * Passes a hyperlink's parameters to a dynamic parameter dialog. createParaJSON maps each
 * CJK-encoded parameter name to its CJK-encoded string value, using a Formula's cached result
 * rather than evaluating it. actionJS renders the parameterScript.tpl template with the dialog URL
 * and that JSON, while createJSONObject returns the same JSON under "parameters" with type
 * "dynamic".
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

import java.util.HashMap;
import java.util.Map;

public class ParameterJavaScript extends AbstractJavaScript {
	
	public ParameterJavaScript() {
		
	}
	
	public String actionJS(Repository reogsitory) {
		JSONObject jo = createParaJSON();
		
		Map<Object, Object> context = new HashMap<Object, Object>();
		String tpl = TemplateUtils.readTemplate2String("/com/fr/js/parameterScript.tpl", "UTF-8");
		try {
			// If the URL fails to render, the error is logged and the template is rendered without
			// a "url" entry.
			context.put("url", TemplateUtils.render("${servletURL}?op=fr_dialog&cmd=parameters_d&sessionID=${sessionID}"));
        }catch (Exception e) {
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
		context.put("data", jo.toString());
		try {
			return TemplateUtils.renderParameter4Tpl(tpl, context);
		} catch (Exception e) {
			// A failed template render yields an empty script, and nothing is logged.
			return "";
		}
	}
    
    public JSONObject createJSONObject(Repository reogsitory) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("parameters", createParaJSON());
        jo.put("type", "dynamic");
        return jo;
    }
    
    private JSONObject createParaJSON() {
        ParameterProvider[] providers = getParameters();
        JSONObject jo = new JSONObject();
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider mkPara = providers[i];
            
            String name = mkPara.getName();
            Object obj = mkPara.getValue();
            
            if (obj instanceof Formula) {
            	// The result is null for a formula that has never been evaluated, and is passed on
            	// as is to objectToString.
            	obj = ((Formula) obj).getResult();
            }
            
            try {
            	jo.put(CodeUtils.cjkEncode(name), CodeUtils.cjkEncode(Utils.objectToString(obj)));
            } catch (JSONException ex) {
            	FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        return jo;
    }
}
