/*
 * Base for chart links: it sets a default popup size of 500 by 270 and builds the parameter JSON
 * from report parameters, the link's own parameters and a _time entry.
 */
package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Repository;

/**
 *
 * 图表超级链接. 可以弹出链接到其它地方
 *
 */
public abstract class ChartHyperlink extends Hyperlink {
	private static final long serialVersionUID = -5103846568655199570L;
	public ChartHyperlink() {
		setWidth(500);
		setHeight(270);
	}

	public abstract String getChartOpCmd();
	public abstract boolean isRealeted();
	
	/**
	 * 创建参数json
	 * @param repo 仓库
	 * @return json
	 * @throws JSONException json异常
	 */
	protected JSONObject createParaJSON(Repository repo) throws JSONException {
		// Report parameters go in first and link parameters after them, so a link parameter with
		// the same key overwrites the report value.
		JSONObject para = JSONObject.create();
		this.putExtendParameters(repo, para, false);
		this.para2JSON(para, false);
		// Both the key and the expression text are cjk-encoded and stored as a plain string.
		para.put(CodeUtils.cjkEncode("_time"),CodeUtils.cjkEncode("new Date().getTime()"));
		return para;
	}
	
	/**
	 * 是否相等
	 * @param obj 比较对象
	 * @return 相等返回true，否则返回false
	 */
	public boolean equals(Object obj) {
		return obj instanceof ChartHyperlink && super.equals(obj);
	}
	
	protected boolean isPost(){
		return false;
	}

}
