/*
 * Hyperlink to another report or form in the same project. actionJS produces a call to
 * FR.doHyperlinkByPost or FR.doHyperlinkByGet4Reportlet with one JSON argument holding the
 * checked-out path, parameters, target, window features and title. createJSONObject instead adds
 * the raw path and the parameter-panel flag to the base JSON. Both record, in a logged-in user's
 * HTTP session, the target path with any "op" parameter. XML persistence stores the flags as
 * attributes of a ReportletName element whose text is the path.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 工程内报表超链.点击工程内其他报表
 */
public class ReportletHyperlink extends Hyperlink {
    private static final String POST_METHOD = "FR.doHyperlinkByPost";
    private static final String GET_METHOD = "FR.doHyperlinkByGet4Reportlet";

    /**
     * Backslashes are turned into "/" both when reading and when writing XML.
     */
    private String reportPath = StringUtils.EMPTY; 
    /**
     * When true, createPara adds the extended parameters before the hyperlink's own parameters.
     */
    private boolean extendParameters = false;
    
    /**
     * 点击超链是否显示参数面板
     */
    private boolean showParameterInterface = true;
    
    /**
     * Chooses between POST_METHOD and GET_METHOD in the generated call, and is returned by isPost.
     */
    private boolean byPost = false;
    
    public ReportletHyperlink() {
    }

    public ReportletHyperlink(String reportPath) {
        this(reportPath, StringUtils.EMPTY);
    }

    public ReportletHyperlink(String reportPath, String targetFrame) {
        setReportletPath(reportPath);
        setTargetFrame(targetFrame);
    }

    public String getReportletPath() {
        return reportPath;
    }

    public void setReportletPath(String path) {
        this.reportPath = path;
    }

    public boolean isExtendParameters() {
        return extendParameters;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    /**
     * 是否在点击超链后提供参数界面，以便设置参数
     * @return   是则返回true
     */
    public boolean isShowParameterInterface() {
        return showParameterInterface;
    }

    /**
     * 设置是否显示可以编辑参数的参数面板
     * @param showParameterInterface    是则传入true
     */
    public void setShowParameterInterface(boolean showParameterInterface) {
        this.showParameterInterface = showParameterInterface;
    }
    
    public boolean isByPost() {
    	return byPost;
    }
    
    public void setByPost(boolean byPost) {
    	this.byPost = byPost;
    }
    
    protected boolean isPost() {
    	return isByPost();
    }
    
    /**
     * Any failure, such as from checkout or JSON building, is logged and gives an empty script.
     */
    public String actionJS(Repository reogsitory) {
    	try {
            return createReportPath(reogsitory);
        } catch (Exception e) {
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
        return StringUtils.EMPTY;
    }
    
    public JSONObject createJSONObject(Repository reogsitory) throws JSONException {
        JSONObject jo = super.createJSONObject(reogsitory);
        // p is not added to jo here; it is built so insertAccessPolicy can read its "op" value.
        JSONObject p = createPara(reogsitory);
		jo.put("reportlet", reportPath);
		// The flag appears both here and inside the parameter JSON built by createPara.
		jo.put("__pi__", showParameterInterface);
		insertAccessPolicy(reogsitory, reportPath, p);
        return jo;
    }
    
    protected String getHyperlinkType(){
    	return "report";
    }
    
    /**
     * A path containing ".frm" anywhere is checked out as "formlet", any other as "reportlet":
     * "sales/a.frm" gives formlet and "a.cpt" gives reportlet. A null path gives an empty string
     * without calling the repository.
     */
    private String createLetPath(String letPath, Repository reogsitory) {
        if (letPath == null) {
            return StringUtils.EMPTY;
        }
        
        String type = "reportlet";
        if (letPath.indexOf(".frm") != -1) {
        	type = "formlet";
        }
        return reogsitory.checkoutObject(letPath, type);
    }
    
    private String createReportPath(Repository reogsitory) throws Exception {
        StringBuilder sb = new StringBuilder();

        if (byPost) {
        	sb.append(POST_METHOD);
        } else {
        	sb.append(GET_METHOD);
        }
        
        sb.append("(");
        JSONObject jo = JSONObject.create();
        String letPath = getReportletPath();
        JSONObject p = createPara(reogsitory);
        jo.put("url", createLetPath(letPath, reogsitory));
        jo.put("para", p);
        jo.put("target", getTargetFrame());
        jo.put("feature", this.features4NewWindow());
        jo.put("title", this.getTitle());
        sb.append(jo.toString());
        sb.append(")");
        
        // The access entry is recorded with the same parameter object that was put into the call.
        insertAccessPolicy(reogsitory, letPath, p);
        
        return sb.toString();
    }

    /**
     * Records the link only when there is a request, an existing session and a "fr_username"
     * attribute; getSession(false) never creates a session. Locking the session makes concurrent
     * requests share one attribute instead of each creating and overwriting it. The first link
     * creates the attribute, and later links add entries to it.
     */
    private void insertAccessPolicy(Repository reogsitory, String lastPath, JSONObject p) {
        HttpServletRequest req = reogsitory.getHttpServletRequest();
        if (req != null) {
            HttpSession session = req.getSession(false);
            if (session != null) {
                String userName = (String) session.getAttribute("fr_username");
                if (userName != null) {
                    synchronized (session) {
                        NoCheckHyperLinkSessionAttribute csa = (NoCheckHyperLinkSessionAttribute) session.getAttribute("fr_nocheck_hyperlinkinfo");
                        if (csa == null) {
                            csa = new NoCheckHyperLinkSessionAttribute(userName, lastPath, getExtendsOP(p));
                            session.setAttribute("fr_nocheck_hyperlinkinfo", csa);
                        } else {
                            csa.putHyperLinkInfo(userName, lastPath, getExtendsOP(p));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the "op" value of the parameter JSON, or null when the key is absent or the JSON is
     * null.
     */
    private String getExtendsOP(JSONObject jo) {

        String op = null;
        if (jo != null) {
            op = jo.optString("op", null);
        }
        return op;
    }

    /**
     * Builds the parameters in this order: the panel flag, then extended parameters when enabled,
     * then the hyperlink's own parameters.
     */
    protected JSONObject createPara(Repository reogsitory) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("__pi__", showParameterInterface);
        if(isExtendParameters()) {
            putExtendParameters(reogsitory, jo, false);
        }

        para2JSON(jo, false);
        return jo;
    }
    
    public void writeXML(XMLPrintWriter writer) {
        // Writes its own JavaScript wrapper with the class name before the superclass content.
        writer.startTAG("JavaScript")
                .attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ReportletName");
        // Only true flags are written as attributes; readXML treats a missing attribute as false.
        if (isExtendParameters()) {
            writer.attr("extendParameters", this.isExtendParameters());
        }
        if(this.isShowParameterInterface()) {
            writer.attr("showPI", this.isShowParameterInterface());
        }
        if (byPost) {
        	writer.attr("byPost", true);
        }
        writer.textNode(getReportletPath().replaceAll("\\\\", "/")).end();
        writer.end();
    }
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("ReportletName")) {
                setExtendParameters(reader.getAttrAsBoolean("extendParameters", false));
                // A missing showPI attribute reads as false even though the field starts as true;
                // writeXML writes it whenever it is true, so a round trip keeps the value.
                setShowParameterInterface(reader.getAttrAsBoolean("showPI", false));
                setByPost(reader.getAttrAsBoolean("byPost", false));
                
                String reportletName;
                // A blank element value leaves the current path unchanged.
                if (StringUtils.isNotBlank((reportletName = reader.getElementValue()))) {
                    this.setReportletPath(reportletName.replaceAll("\\\\", "/"));
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } 
        if (!(obj instanceof ReportletHyperlink)){
            return false;
        }
        // Compares the base fields, both flags, the POST setting and the path; the parameter panel
        // flag is compared as boxed booleans.
        return (super.equals(obj) 
             && (this.extendParameters == ((ReportletHyperlink) obj).extendParameters) 
             && (ComparatorUtils.equals(this.reportPath, ((ReportletHyperlink) obj).reportPath))
             && (this.byPost == ((ReportletHyperlink) obj).byPost)
             && (ComparatorUtils.equals(showParameterInterface, ((ReportletHyperlink) obj).showParameterInterface)));
    }    
}
