package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * javascript interface
 */
public interface JavaScript extends XMLable {
	/**
	 * JavaScript标签
	 */
	String XML_TAG = "JavaScript";

	/**
	 * javascrpit
	 * @param repo 仓库
	 * @return javascrpit
	 */
	String createJS(Repository repo);
	
	/**
	 * json
	 * @param repo 仓库
	 * @return json
	 * @throws JSONException json异常
	 */
	JSONObject createJSONObject(Repository repo) throws JSONException;
	
	/**
	 * 添加参数表,在双击时,参数没格式化，用于给双击时使用
	 * @param p 参数表
	 */
	void addParameterMap(Map p);
	
	/**
	 * 返回参数.
	 * @return 参数
	 */
	ParameterProvider[] getParameters();
	
	/**
	 * 设置参数.
	 * @param parameters 参数
	 */
	void setParameters(ParameterProvider[] parameters);
	
	/**
	 * 分析脚本的关联性
	 * @param cp 存放计算器
	 * @param exTool 存放公式
	 * @param cr 存储起始列号及行号
	 */
	void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow cr);
	
	/**
	 * 判断是否重新计算.使用较多时用到
	 * @return 如果为true，重新计算，否则不需要
	 */
	boolean shouldRecalculate();
	
	/**
	 * 设置是否重新计算
	 * @param recalculate 如果为true，重新计算，否则不需要
	 */
	void setShouldRecalculate(boolean recalculate);
	
	/**
	 * 根据Calculator渲染参数
	 * @param calculator 计算生成参数
	 */
	void renderParameters(Calculator calculator);
	
    /**
     * 设置超链接标签。
     * @param title 超链接标签。
     */
    void setLinkTitle(String title);
}
