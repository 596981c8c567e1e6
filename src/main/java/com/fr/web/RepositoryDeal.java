/*
 * Per-request resource context for web output: it holds the request, its session and derived
 * values, and turns objects into URLs or inline image data. The constructor resolves the servlet
 * URL and browser from the request and builds a calculator that carries the locale and the
 * session. i18n uses that calculator to render template keys, and RepositoryHelper reads the
 * session back from it. checkoutObject lets an installed ServletURLTransformer plugin rewrite the
 * URL prefix before type-specific query strings are appended.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.CheckOut;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Service统一资源库，WEB程序使用
 */

public class RepositoryDeal implements Repository {

	private HttpServletRequest req;
	protected SessionIDInfor sessionIDInfor;
	private String servletURL;
	private Browser browser;
	/**
	 * Created once in initCalculator; holds the locale under __locale__ and the session under
	 * SessionIDInfor.KEY.
	 */
	private Calculator i18nCalculator;
	//浏览器分辨率，默认 96
	private int resolution = 96;
	/**
	 * Starts at 1.0 and changes only through setFontScale.
	 */
	private double fontScale = 1.0;

	public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
		// Uses the default resolution of 96.
		this(req, sessionIDInfor, 96);
	}
	
	public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
		this.req = req;
		this.sessionIDInfor = sessionIDInfor;
		this.servletURL = WebUtils.createServletURL(req);
		this.browser = Browser.resolve(req);
		this.resolution = resolution;
		// Must run last, because it reads req and sessionIDInfor, which are assigned above.
		this.initCalculator();
	}
	
	private void initCalculator() {
		if(i18nCalculator == null) {
			i18nCalculator = Calculator.createCalculator();
			Locale locale = null;
			
            // A non-blank fr_locale session parameter takes priority; a blank or missing one falls
            // back to the request's locale.
            String fr_locale = (String) sessionIDInfor.getParameterValue("fr_locale");
            if(StringUtils.isNotBlank(fr_locale)) {
            	locale = StableUtils.createLocale(fr_locale);
            } else {
            	locale = WebUtils.getLocale(req);
            }
			
			i18nCalculator.set("__locale__", locale);
			i18nCalculator.setAttribute(SessionIDInfor.KEY, sessionIDInfor);
		}
	}

   /**
    * 客户端浏览器类型
    * @return browser 浏览器类型
    */
	@Override
	public BrowserProvider getBrowser() {
		return browser;
	}

    /**
     * 获取设备信息
     * @return  Device
     */
	@Override
	public Device getDevice() {
		return WebUtils.getDevice(this.req);
	}

   /**
    * 返回当前字体缩放比例
    * @return fontScale 字体缩放比例
    */
	@Override
	public double getFontScale() {
		return this.fontScale;
	}

   /**
    * 设置字体缩放信息
    * @param scale 字体缩放比例值
    */
	public void setFontScale(double scale) {
		this.fontScale = scale;
	}

   /**
    * 检出url
    * @param object 值
    * @param type 类型
    * @return 组合的uirl
    * @see com.fr.stable.web.Repository#checkoutObject(Object, String)

    checkoutObject(null, "image"), 输出为: ${servletURL}?op=resource&resource=/com/fr/web/images/s.gif
    checkoutObject("10.frm", "formlet"), 输出为: ${servletURL}?formlet=10.frm
    checkoutObject("10.cpt", "reportlet"), 输出为: ${servletURL}?reportlet=10.cpt
    checkoutObject("10", "widgetname"), 输出为: ${servletURL}?op=widget&widgetname=10&sessionID=3428oidf_s2349283
    checkoutObject({...}, "BI"), 输出为:  ${servletURL}?op=widget&ftype=BI&location={....}&sessionID=3428oidf_s2349283

    */
	@Override
	public String checkoutObject(Object object, String type) {
		
		// A local copy, so a transformer can change the prefix for this call without altering the
		// field.
		String servletURL = this.servletURL;
		
		ServletURLTransformer transformer = (ServletURLTransformer) ExtraClassManager.getInstance().getSingle("ServletURLTransformer");
		
		// A null object of type image yields the URL of a placeholder image resource, with the
		// prefix supplied through prefixForImage when a transformer exists.
		if (object == null && ComparatorUtils.equals("image", type)) {
			if (transformer != null) {
				servletURL = transformer.prefixForImage(this.servletURL, type);
			}
			return servletURL + "?op=resource&resource=/com/fr/web/images/s.gif";
		}
        // JSONObject 输出为 widget 地址
		if (object instanceof JSONObject) {
			if (transformer != null) {
				servletURL = transformer.prefixForWrite(this.servletURL, object, type);
			}
			JSONObject jo = (JSONObject) object;
            return servletURL + "?op=widget"
		                  + (type == null ? "" : ("&" + "ftype=" + type))
	                      + "&location=" + CodeUtils.encodeURIComponent(jo.toString())
	                      + "&sessionID=" + sessionIDInfor.getSessionID();
		}
				
		// Other objects are routed by the CheckOut constant for type; one that matches none of the
		// four cases yields an empty string.
		CheckOut checkOut = CheckOut.getByValue(type);
		
		if (transformer != null) {
			servletURL = transformer.prefixForResource(this.servletURL, checkOut);
		}
		
		switch(checkOut) {
			case CHECKOUTFORMLET:
				// The name is CJK-encoded and then URL-encoded; the cast requires object to be a
				// String.
				return servletURL + "?formlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String) object));
			case CHECKOUTREPORTLET:
				return servletURL + "?reportlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String) object));
			case CHECKOUTWIDGET:
				// The widget name is appended through its toString value without any encoding.
				return servletURL + "?op=widget&widgetname=" + object + "&sessionID=" + sessionIDInfor.getSessionID();
			case CHECKOUTIMAGE:
				return checkOutImage(object, servletURL);
			default:
				return "";
		}
		
	}
	
	/*
     * 图片返回值格式，输出base64或者link
     */
    private String checkOutImage(Object object, String servletURL) {
        // Non-Image objects give an empty string.
        if (!(object instanceof Image)) {
            return "";
        }
        Image image = (Image) object;
        // Mobile devices get bare Base64 PNG with no data: prefix, browsers that decode Base64
        // images get a full data URL, and the rest get a link to an image stored in the session by
        // addImage and served by the fr_attach op.
        if (this.getDevice().isMobile()) {
            return Base64.encode(image, "png");
        } else if (this.browser.supportIMAGEBase64Decode()) {
            return "data:image/png;base64," + Base64.encode(image, "png");
        }
        return servletURL + "?op=fr_attach&cmd=ah_image" + "&id=" + sessionIDInfor.addImage(image);
    }

   /**
    * 获取servletURL
    * @return servletUrl
    */
	@Override
	public String getServletURL() {
		return servletURL;
	}

   /**
    * 获取HttpServletRequest，以便程序进行必要操作
    * @return 返回
    */
	@Override
	public HttpServletRequest getHttpServletRequest() {
		return req;
	}

   /**
    * 获取请求的参数
    * @param name 名字
    * @return name参数的值
    */
	@Override
	public String getHTTPRequestParameter(String name) {
		return WebUtils.getHTTPRequestParameter(req, name);
	}

   /**
    * 国际化，渲染模板字符串
    * @param i18nKey key字符
    * @return i18nKey的映射值
    */
	@Override
	public String i18n(String i18nKey) {
		// Null keys return null; otherwise the key is rendered as a template with the calculator,
		// so the locale chosen in initCalculator applies.
		if(i18nKey == null) {
			return null;
		}
		return TemplateUtils.renderTpl(i18nCalculator, i18nKey);
	}

	@Override
	public CalculatorProvider getCalculator() {
		return i18nCalculator;
	}

   /**
    * @return 浏览器分辨率
    */
	@Override
	public int getResolution() {
		return resolution;
	}

	@Override
	public Map getReportParameterMap() {
		// Both this and getSessionID read from the session given at construction.
		return sessionIDInfor.getParameterMap4Execute();
	}

	@Override
	public String getSessionID() {
		return sessionIDInfor.getSessionID();
	}
}
