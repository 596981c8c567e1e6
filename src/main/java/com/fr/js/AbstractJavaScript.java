/*
 * Provides the shared base for every script action: a parameter array, an extra parameter map, a
 * recalculate flag and an item name. createJS wraps the JavaScript body that a subclass returns
 * from actionJS in an FR.tc call, and createJSONObject stores that script under the key "data".
 * readXML and writeXML handle only the Parameters element, so subclasses call super first and then
 * handle their own tags. clone copies the parameter array element by element.
 */
package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 提供JavaScript接口的默认实现.
 */
public abstract class AbstractJavaScript implements JavaScript {
	private static final long serialVersionUID = -3629245217096045333L;
	public static CalculatorKey RECALCULATE_TAG = CalculatorKey.createKey("shouldRecalculate");
	
	public static final String CALLBACK = "callback";
	public static final String FEEDBACKMAP = "feedbackMap";
	protected ParameterProvider[] parameters;
	/**
	 * Filled by addParameterMap and read by subclasses when they build their script text, as
	 * EmailJavaScript does in actionJS.
	 */
	protected Map<Object, Object> paraMap = new HashMap<Object, Object>();
	private boolean recalculate;
	private String itemName = "";
	/**
	* 取得名字
	* @return 名字
	*/
	public String getItemName() {
		return this.itemName;    
	}
	
	/**
	* 设置名字
	* @param itemName 名字
	*/
	public void setItemName(String itemName){
		this.itemName = itemName;
	}
	
	
	/**
	 * 返回参数.
	 * @return 参数
	 *
	 */
	public ParameterProvider[] getParameters() {
		// Returns an empty array when no parameters are set, so callers can loop without a null
		// check.
		return this.parameters == null? new ParameterProvider[0]:this.parameters;
	}

	/**
	 * 设置参数. 
	 * @param parameters 参数
	 */
	public void setParameters(ParameterProvider[] parameters) {
		this.parameters = parameters;
	}

	@Override
	public boolean shouldRecalculate() {
		return this.recalculate;
	}

	
	@Override
	public void setShouldRecalculate(boolean recalculate) {
		this.recalculate = recalculate; 
	}

	/**
	 * javascrpit
	 * @param repo 仓库
	 * @return javascrpit
	 */
	public String createJS(Repository repo) {
		// For example, an actionJS result of "alert(1)" yields "var as=arguments; return
		// FR.tc(function(){alert(1)}, this, as)".
		return "var as=arguments; return FR.tc(function(){" + actionJS(repo) + "}, this, as)";
	}

	/**
	 * json
	 * @param repo 仓库
	 * @return json
	 * @throws JSONException json异常
	 */
	@Override
	public JSONObject createJSONObject(Repository repo) throws JSONException {
		return new JSONObject().put("data", this.createJS(repo));
	}
	
	/**
	 * js的字符串
	 * @param repo 仓库
	 * @return js的字符串
	 */
	abstract protected String actionJS(Repository repo);

	/**
	 * 添加参数表,在双击时,参数没格式化，用于给双击时使用
	 * @param p 参数表
	 */
	@Override
	public void addParameterMap(Map p) {
		// Entries accumulate across calls, and a later value for the same key replaces the earlier
		// one.
		paraMap.putAll(p);
	}
	
	/**
	 * 分析脚本的关联性
	 * @param cp 存放计算器
	 * @param exTool 存放公式
	 * @param cr 存储起始列号及行号
	 */
	@Override
	public void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow cr) {
			ParameterProvider[] params = this.getParameters();
			// For each formula parameter, relation creation is switched on only around its
			// exStatement call, so the formula's references are recorded against cr.
			for (ParameterProvider param : params) {
				Object obj = param.getValue();
				if (obj instanceof FormulaProvider) {
					exTool.setCreateRelation(true);
					cp.exStatement(cr, ((FormulaProvider)obj).getPureContent());
					exTool.setCreateRelation(false);
				}
			}
	}
	
    /**
     * Does nothing here; Hyperlink overrides it to store the title.
     */
    public void setLinkTitle(String title) {
      
    }
    
    /**
     * Does nothing here; EmailJavaScript overrides it to render its fields.
     */
    public void renderParameters(Calculator calculator){
        
    }
    
	/**
	 * 判是否相等
	 * @param obj 参数比较对象
	 * @return 相等返回true，否则返回false
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AbstractJavaScript)){
			return false;
		}
		// Only the parameter arrays are compared; itemName, recalculate and paraMap take no part
		// in equality.
		return ComparatorUtils.equals(parameters, ((AbstractJavaScript) obj).parameters);
	}

	/**
	 * 读取AbstractJavaScript
	 * @param reader 读取流
	 */
	@Override
	public void readXML(XMLableReader reader) {
		// Other child tags are ignored here and left to the subclasses.
		if (reader.isChildNode()) {
			if ("Parameters".equals(reader.getTagName())) {
				this.setParameters(BaseXMLUtils.readParameters(reader));
			}
		}
	}

	/**
	 * 写出AbstractJavaScript
	 * @param writer 写出流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Goes through getParameters, so a null array is written as an empty one.
		StableXMLUtils.writeParameters(writer, getParameters());
	}
	
	/**
	 * 克隆
	 * @return 克隆的类
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so paraMap stays shared with the copy.
		AbstractJavaScript js = (AbstractJavaScript) super.clone();
		if(this.parameters != null) {
			// Each element is cast to Parameter, so a parameter of another ParameterProvider type
			// makes clone throw ClassCastException.
			js.parameters = new Parameter[this.parameters.length];
			for(int i=0;i<this.parameters.length;i++) {
				js.parameters[i] = (Parameter)this.parameters[i].clone();
			}
		}
		return js;
	}

}
