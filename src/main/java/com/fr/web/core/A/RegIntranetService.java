/*
 * Produces a downloadable registration text file for intranet registration. The __parameters__
 * request value is parsed as JSON text after its uppercase COMPANYNAME and PROJECTNAME tokens are
 * lowercased. The product version, the machine MAC address and the context path (keyed by the
 * current app name) are added. The JSON is then written to the response as UTF-8 attachment bytes
 * named RegistrationInformation.txt.
 */
package com.fr.web.core.A;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内网注册服务
 */
public class RegIntranetService extends NoSessionIDService {
	
	private static RegIntranetService instance = new RegIntranetService();
	
	private RegIntranetService() {
		
	}
	
	/**
	 * 单例模式，获得实例
	 */
	public static RegIntranetService getInstance() {
		return instance;
	}

	@Override
    public String actionOP() {
		return "reg_intranet";
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //服务器注册信息
        writeRegistrationInfo(req, res);
	}

    private static void writeRegistrationInfo(HttpServletRequest req, HttpServletResponse response)throws Exception{
        String para =WebUtils.getHTTPRequestParameter(req, "__parameters__");
		// replaceAll takes a regex, but these tokens hold no special characters and so match
		// literally. Every occurrence anywhere in the text is replaced, including inside values.
		para = para.replaceAll("COMPANYNAME", "companyname").replaceAll("PROJECTNAME", "projectname");

        JSONObject jo = new JSONObject(para);
        // Slashes are stripped from the context path, so /webroot is stored as webroot.
        jo.put("VERSION", ProductConstants.VERSION)
          .put("MACADDRESS", GeneralUtils.getMacAddress())
		  .put(GeneralContext.getCurrentAppNameOfEnv(), req.getContextPath().replaceAll("/", ""));
        response.setHeader("Cache-Control", "public");
        // The second setHeader replaces the first Cache-Control value, so only max-age=180 is
        // sent.
        response.setHeader("Cache-Control", "max-age=180");
        response.setContentType("application/octet-stream");
        response.setHeader("extension", "txt");        //以txt格式保存文件
        response.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");
        try {
            OutputStream out = response.getOutputStream();
            out.write(jo.toString().getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch (Exception e) {
            // Write failures are logged and not rethrown, so the caller sees a normal return.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
