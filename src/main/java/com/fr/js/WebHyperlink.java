/*
 * Hyperlink to an external web address. actionJS emits a call to FR.doHyperlinkByGet with one JSON
 * argument holding the encoded URL, parameters, target, window features and title.
 * createJSONObject adds the encoded URL and the useCJK flag to the base JSON. The URL is
 * template-rendered, CJK-encoded and then URI-component-encoded, while parameter names and values
 * are CJK-encoded only when useCJK is true. XML persistence writes the URL and only the flags that
 * differ from their defaults.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 工程外的web超链.可点击外部网址.
 */
public class WebHyperlink extends Hyperlink {
    private String url = StringUtils.EMPTY;
    //是否支持中文编码
    private boolean useCJK  = true;

	private boolean extendParameters = false;
    
    public WebHyperlink() {
    }

    public WebHyperlink(String url) {
        this(url, StringUtils.EMPTY);
    }

    public WebHyperlink(String url, String targetFrame) {
        setURL(url);
        setTargetFrame(targetFrame);
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }
    
    public boolean isUseCJK(){
        return useCJK;
    }
    
    public void setUseCJK(boolean useCJK){
        this.useCJK = useCJK;
    }
    
    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }
    
    public boolean isExtendParameters() {
        return extendParameters;
    }
    
    /**
     * Any failure while building the call is logged and gives an empty script.
     */
    public String actionJS(Repository reogsitory) {
    	try {
            return createWebPath(reogsitory);
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
        return StringUtils.EMPTY;
    }
    
    public JSONObject createJSONObject(Repository reogsitory) throws JSONException {
        JSONObject jo = super.createJSONObject(reogsitory);
        try {
        	// If createPrefixURL throws, neither "url" nor "useCJK" is added, and the base JSON is
        	// returned.
        	jo.put("url", createPrefixURL(reogsitory));
            jo.put("useCJK", useCJK);
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }
    
    public String getHyperlinkType(){
    	return "web";
    }
    
    private String createWebPath(Repository reogsitory) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("FR.doHyperlinkByGet(");
        JSONObject jo = JSONObject.create();
        jo.put("url", createPrefixURL(reogsitory));
        jo.put("para", createPara(reogsitory));
        jo.put("target", getTargetFrame());
        jo.put("feature", this.features4NewWindow());
        jo.put("title", this.getTitle());
        sb.append(jo.toString());
        sb.append(")");
        
        return sb.toString();
    }
    
    public String createPrefixURL(Repository reogsitory) throws Exception {
		// Placeholders in the stored URL are rendered first, then the text is CJK-encoded, then
		// encoded as a URI component.
		return CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(TemplateUtils.render(getURL())));
    }
    

    /**
     * Every provider must be a Parameter, since each one is cast. Parameters whose value is null
     * are left out, and values are written through valueToString.
     */
    protected JSONObject createPara(Repository reogsitory) throws JSONException {
        JSONObject jo = JSONObject.create();

        for (int i = 0; i < getParameters().length; i++) {
            Parameter mkPara = (Parameter)parameters[i];
            if (mkPara.getValue() != null) {
                jo.put(useCJK ? CodeUtils.cjkEncode(mkPara.getName()) : mkPara.getName(),
                		useCJK ? CodeUtils.cjkEncode(mkPara.valueToString()) : mkPara.valueToString());
            }
        }

		// Extended parameters are added after the hyperlink's own, using the same useCJK setting.
		if (isExtendParameters()) {
			putExtendParameters(reogsitory, jo, useCJK);
		}
		
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("URL")) {
                String url = null;
                // Blank element values are ignored, so the defaults or earlier values stay in
                // place.
                if (StringUtils.isNotBlank((url = reader.getElementValue()))) {
                    this.setURL(url);
                }
                
            }else if (tag.equals("CJK")) {
                String useCJK = null;
                if (StringUtils.isNotBlank((useCJK = reader.getElementValue()))) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text gives false.
                    this.setUseCJK(Boolean.valueOf(useCJK));
                }
                
            }else if (tag.equals("extendParameters")) {
                
                String extendParameters = null;
                if (StringUtils.isNotBlank((extendParameters = reader.getElementValue()))) {
                    this.setExtendParameters(Boolean.valueOf(extendParameters));
                }
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JavaScript")
                .attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("URL").textNode(getURL()).end();
        
        // Only non-default flags are written; when the tags are absent, readXML keeps the defaults
        // of true for CJK and false for extended parameters.
        if (!isUseCJK()) {
            writer.startTAG("CJK").textNode(String.valueOf(isUseCJK())).end();
        }
        
        if(isExtendParameters()) {
        	writer.startTAG("extendParameters").textNode(String.valueOf(isExtendParameters())).end();
        }
        
        writer.end();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebHyperlink)) {
            return false;
        }
        // Compares the base fields, the CJK flag, the URL and the extended-parameter flag.
        return (super.equals(obj)
        		&&this.useCJK == ((WebHyperlink) obj).useCJK
                && ComparatorUtils.equals(this.url, ((WebHyperlink) obj).url))
                && this.extendParameters == ((WebHyperlink) obj).extendParameters;
    }
   
    /**
     * Web links always use GET, matching the FR.doHyperlinkByGet call built by createWebPath.
     */
    protected boolean isPost() {
  	  return false;
    }
}
