/*
 * Base for hyperlink actions, holding a target frame, a popup width and height, and a title.
 * features4NewWindow turns the size into a window feature string. putExtendParameters and
 * para2JSON fill a parameter JSON from report and link parameters for subclasses to use.
 * createJSONObject adds target, parameters and type to the parent's "data" entry, and the XML
 * methods store TargetFrame and Features after the parent's Parameters.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 *
 * 超级链接. 可以弹出链接到其它地方
 *
 */
public abstract class Hyperlink extends AbstractJavaScript{

    public static final String BLANK_FRAME = "_blank";
    
    /**
     * Report parameters whose names are longer than this are not forwarded.
     */
    private static final int MAX_PARA_LENGTH = 20;
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String CHART_SOURCENAME = "__CHARTSOURCENAME__";
    private static final String CHART_SIZE = "__CHARTSIZE__";
    
    private String targetFrame = BLANK_FRAME;	
    /**
     * A width or height of 0 means no size was set; it adds nothing to the feature string and no
     * attribute to the XML.
     */
    private int width = 0;
    private int height = 0;
    private String title;
    
    /**
	 * 新窗口特征描述.
	 * @return 新窗口特征描述, 用于超级连接. 可以为空串.
	 */
	public String features4NewWindow() {
		// For width 500 and height 270 this gives "width=500,height=270," with the trailing comma;
		// with both at 0 it gives an empty string.
		StringBuffer sb = new StringBuffer();
		if (width > 0) {
			sb.append(WIDTH).append('=').append(width).append(',');
		}
		if (height > 0) {
			sb.append(HEIGHT).append('=').append(height).append(',');
		}
		return sb.toString();
	}
	
	/**
	 * 添加扩展参数
	 * @param repo 仓库
	 * @param para 存放参数的json
	 * @param enc 是否编码
	 * @throws JSONException 生成json格式异常
	 */
	public void putExtendParameters(Repository repo, JSONObject para, boolean enc) throws JSONException {
		Map m = repo.getReportParameterMap();
		if (m != null) {
			// Removes keys from the map object that the repository returned.
			this.removeUnusePara(m);// 去除一些后台控制的参数
		}
		ParameterProvider[] ps = this.getParameters();
		if (m != null) {
			// Keys are cast to String, so a non-string key throws ClassCastException.
			for (Map.Entry en : (Set<Map.Entry>) m.entrySet()) {
				String key = (String) en.getKey();
				Object value = en.getValue();
				if(key.length() > MAX_PARA_LENGTH){
					continue;
				}
				String vv = "";
				// Names match case-insensitively and the last match wins.
				for(int i=0;i<ps.length;i++){
					if(key.equalsIgnoreCase(ps[i].getName())){
						// A matching link parameter with a null value counts as empty.
						vv = ps[i].getValue() == null ? "" : ps[i].getValue().toString();
					}
				}
				// A report parameter is forwarded only when no link parameter with a non-empty
				// value shares its name. For example, report A=1 with link parameter "a"="2" skips
				// A, while "a"=null forwards A=1.
				if (StringUtils.isEmpty(vv)) {
					para.put(enc ? CodeUtils.cjkEncode(key) : key, this.encodeValue(value, enc));
				}
			}
		}
	}
	
	private void removeUnusePara(Map map) {
		// Session filter parameters, the ParameterConsts.ALL names and the two chart keys are all
		// removed.
		String[] paras = BaseSessionFilterParameterManager.getFilterParameters();
		for (int i = 0; i < paras.length; i++) {
			if (map.containsKey(paras[i])) {
				map.remove(paras[i]);
			}
		}
		
		for (int i = 0; i < ParameterConsts.ALL.length; i++) {
			if (map.containsKey(ParameterConsts.ALL[i])) {
				map.remove(ParameterConsts.ALL[i]);
			}
		}
		
		//去除和图表有关的参数
		if(map.containsKey(CHART_SOURCENAME)){
			map.remove(CHART_SOURCENAME);
		}  
		if(map.containsKey(CHART_SIZE)){
			map.remove(CHART_SIZE);
		}
	}
	
	private Object encodeValue(Object value, boolean enc){
		// FArray values pass through unchanged; with enc set, other values become cjk-encoded
		// strings, and null becomes the encoded text "null".
		if (value instanceof FArray){
			return value;
		}
		
		return enc ? CodeUtils.cjkEncode(String.valueOf(value)) : value;
	}
	
	/**
	 * 返回目标窗口
	 * @return 目标窗口
	 */
	public String getTargetFrame() {
		return targetFrame;
	}
	
	/**
	 * 设置目标窗口
	 * @param target 目标窗口
	 */
	public void setTargetFrame(String target) {
		this.targetFrame = target;
	}
	
	/**
	 * 获取超链接新弹出窗口的宽度.
	 * @return 新弹出窗口的宽度.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * 设置超链接新弹出窗口的宽度.
	 * @param width 新弹出窗口的宽度.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * 获取超链接新弹出窗口的高度.
	 * @return 新弹出窗口的高度.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * 设置超链接新弹出窗口的高度.
	 * @param height 新弹出窗口的高度.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
     * 返回超链接标签
     * @return 超链接标签。
     */
    public String getTitle() {
    	return title;
    }
    
    /**
     * 设置超链接标签。
     * @param title 超链接标签。
     */
    public void setLinkTitle(String title) {
    	this.title = title;
    }
	
	/**
	 * 读取超级连接.
	 * @param reader 节点读取
	 */
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (ComparatorUtils.equals(reader.getTagName(), "TargetFrame")) {
				String target = null;
				// Blank text keeps the current target, which is "_blank" by default.
				if (StringUtils.isNotBlank(target = reader.getElementValue())) {
					this.setTargetFrame(target);
				}
			} else if (ComparatorUtils.equals(reader.getTagName(), "Features")) {
				String features = null;
			    // The attributes are read first, and a "width=600,height=400" text body then
			    // overrides them. Only pairs with exactly one "=" are used, and their keys match
			    // case-insensitively.
			    int w = reader.getAttrAsInt(WIDTH, 0);
			    int h = reader.getAttrAsInt(HEIGHT, 0);
			    this.setWidth(w);
			    this.setHeight(h);
				if (StringUtils.isNotBlank(features = reader.getElementValue())) {
					String[] featurekv = features.split(",");
					for (int i = 0; i < featurekv.length; i++) {
						String[] pair = featurekv[i].split("=");
						if (pair.length == 2) {
							String key = pair[0];
							String value = pair[1];
							if (WIDTH.equalsIgnoreCase(key)) {
								this.setWidth(Utils.string2Number(value).intValue());
							} else if (HEIGHT.equalsIgnoreCase(key)) {
								this.setHeight(Utils.string2Number(value).intValue());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 把参数放进JSONObject里
	 * @param para JSONObject
	 * @param enc 是否编码
	 * @throws JSONException json异常
	 */
	protected void para2JSON(JSONObject para, boolean enc) throws JSONException{
		// Reads the field directly, so no parameters means nothing is added.
		if (parameters == null) {
			return;
		}
		for (int i = 0; i < parameters.length; i++) {
			ParameterProvider p = parameters[i];
			Object value = p.getValue();
			String vs = "";
			if(value == null){
			} else {
				// A formula is replaced by its result before its type is checked. Dates use the
				// default date-time format, doubles use Utils.doubleToString, and any other value
				// has "%" turned into "%25".
				if (value instanceof Formula) {
					value = ((Formula)value).getResult();
				}
				if (value instanceof Date) {
					vs = FRContext.getDefaultValues().getDateTimeFormat().format(value);
				} else if (value instanceof Double) {
					vs = Utils.doubleToString(((Double)value).doubleValue());
				} else {
					vs = value.toString().replaceAll("%", "%25");
				}				
			}
			String pn = p.getName();
			// In encoded mode each parameter is stored twice, under its upper-cased name encoded
			// and plain, both with the encoded value.
			if (enc) {
				para.put(CodeUtils.cjkEncode(pn.toUpperCase()), CodeUtils.cjkEncode(vs));
				para.put(pn.toUpperCase(), CodeUtils.cjkEncode(vs));
			} else {
				// Without encoding the original name is kept, and FArray results stay arrays
				// instead of strings.
				para.put(p.getName(), value instanceof FArray ? value : vs);
			}
		}
	}
	
	/**
	 * 创建json解析
	 * @param repo 仓库
	 * @return 返回json解析
	 * @throws JSONException json异常
	 */
	@Override
	public JSONObject createJSONObject(Repository repo) throws JSONException {
		// The parent supplies "data"; subclasses change the "parameters" and "type" entries by
		// overriding createPara and getHyperlinkType.
		JSONObject jo = super.createJSONObject(repo);
		jo.put("target", this.getTargetFrame());
		jo.put("parameters", this.createPara(repo));
		jo.put("type", this.getHyperlinkType());
		return jo;
	}
	
	protected String getHyperlinkType(){
		return "none";
	}
	
	protected JSONObject createPara(Repository repo) throws JSONException {
		return JSONObject.create();
	}
	
	/**
	 * 写出超级连接
	 * @param writer 节点写出
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (StringUtils.isNotBlank(this.getTargetFrame())) {
			writer.startTAG("TargetFrame").textNode(this.getTargetFrame()).end();
		}
		// Features is always written, but a size attribute appears only when it is positive.
		writer.startTAG("Features");
		if (width > 0) {
			writer.attr(WIDTH, width);
		}
		if (height > 0) {
			writer.attr(HEIGHT, height);
		}
		writer.end();
	}
	
	/**
	 * 用post方式做请求
	 * @return 是则返回true
	 */
	protected boolean isPost() {
		return false;
	}

	/**
	 * 判断对象是否相等
	 * @param obj 比较对象
	 * @return 相等则返回true
	 */
	@Override
	public boolean equals(Object obj) {
		// Adds width, height and target to the parameter comparison; the title takes no part in
		// equality.
		return obj instanceof Hyperlink && super.equals(obj) 
			&& (this.height == ((Hyperlink)obj).height) 
			&& (this.width == ((Hyperlink)obj).width)
			&& ComparatorUtils.equals(this.targetFrame, ((Hyperlink)obj).targetFrame);
	}
}
