/*
 * Backs a drop-down widget whose options come from a dictionary. It reads and writes its settings
 * as XML, works out a default value, and turns dictionary entries into JSON for the browser.
 * createValueResult computes the default through the WidgetValue and stores the default and a
 * first batch of options in joData. The next createJSONConfig call copies that into the config as
 * controlAttr and clears it, so the two must run in that order for the preloaded data to be sent
 * once. Paged and filtered option requests go through createJSONData, which hands the work to a
 * lazily built DataFilter that subclasses can replace.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.ui.DataFilter;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉combo.
 */
public class ComboBox extends DictContainedCustomWriteAbleEditor implements DataControl {
	/**
	 * Describes how the default value is computed; createValueResult and writeXML create an empty
	 * one when it is still null.
	 */
	private WidgetValue widgetValue;
	/**
	 * Number of counted options after which createJSONDataByDefalutValue may stop reading, but
	 * only once the default has been found.
	 */
	private int defaultLimit = 500;
	protected boolean previewLimitData = false;//是否将预览数据限制为可视数据的条数,默认不限制
	private DataFilter dataFilter;
	
	private boolean alwaysReload = false;//总是重新加载数据
	/**
	 * Preloaded value and options built by createJSONDataByDefalutValue; createJSONConfig consumes
	 * it and resets it to null.
	 */
	private JSONObject joData;


    public Map getDependenceMap() {
        return dependenceMap;
    }

    public void setDependenceMap(Map dependenceMap){
        this.dependenceMap = dependenceMap;
    }

	public String getXType() {
		return "combo";
	}

    /**
     * 获取本控件能倒入的数据类型
     * @return 导入数据的类型数字
     */
    public int[] getValueType(){
        return new int[]{1, 2, 3};
    }

    /**
     * 设置WidgetValue
     * @param widgetValue
     */
    public void setWidgetValue(WidgetValue widgetValue) {
    	this.widgetValue = widgetValue;
    }

    /**
     * 获取已经保存的WidgetValue
     * @return
     */
    public WidgetValue getWidgetValue() {
    	return this.widgetValue;
    }

    /**
     * The filter is built once through the overridable createDataFilter and then reused for later
     * requests on this widget.
     */
    public DataFilter createDataFilterIfNeed() {
    	if(dataFilter == null) {
    		dataFilter = createDataFilter();
    	}
    	return dataFilter;
    }
    
    protected DataFilter createDataFilter() {
    	return new ComboBoxDataFilter();
    }

    @Override
    public String[] dependence(CalculatorProvider calculator) {
        if(dictionary == null){
            return new String[0];
        }
        return dictionary.dependence(calculator);
    }
    
    /**
     * Returns an object whose value is the default, or an empty string for null, and, when a
     * default and a dictionary exist, whose data lists value/text pairs. Reading goes past
     * defaultLimit until the default is matched, then takes exactly one more entry. If all entries
     * are non-empty and distinct, a default at entry 700 stops reading after entry 701, and a
     * default at entry 3 stops it after entry 501.
     */
    private JSONObject createJSONDataByDefalutValue(Object defaultValue, Calculator calculator) throws Exception{
        joData = new JSONObject();
        joData.put("value", defaultValue == null ? "" : defaultValue);
        if(defaultValue == null || defaultValue.toString().length() == 0 ||  dictionary == null) {
            return joData;
        }
        JSONArray ja = new JSONArray();

        int limit = defaultLimit, requestLength = 0;
        boolean flag = false, allFlag = true;

        dictionary.reset();
        Iterator itr = dictionary.entrys(calculator);
        Set valueSet = new HashSet();
        while (itr.hasNext()) {
            Dictionary.MV ii = (Dictionary.MV)itr.next();
            //达到条数上限且已找到默认值后, 再多读一条即停止
            if (requestLength >= limit && flag) {
                if (allFlag) {
                    allFlag = false;
                } else {
                    break;
                }
            }
            Object model = ii.getModel();
            Object view = ii.getView();
            // The default may equal either the stored value or the displayed text, so a default
            // given as a label also counts as found.
            if(ComparatorUtils.equals(defaultValue, model) ||
                    ComparatorUtils.equals(defaultValue, view)) {
                flag = true;
            }

            String nameStr = FieldEditor.toJSONString(view);
            // Entries whose text renders empty are dropped and do not count toward the limit.
            if (StringUtils.isNotEmpty(nameStr)) {
                // With duplicate removal on, an entry is added only if no equal MV was added
                // before; equality is whatever Dictionary.MV defines.
                if (isRemoveRepeat()) {
                    if (!valueSet.contains(ii)) {
                        valueSet.add(ii);
                        ja.put(new JSONObject()
                                .put("value", ii.getModel())
                                .put("text", view));

                        requestLength++;
                    }
                } else {
                    ja.put(new JSONObject()
                            .put("value", ii.getModel())
                            .put("text", view));

                    requestLength++;
                }
            }
        }
        
        joData.put("data", ja);
        return joData;
    }

    /**
     * Reads the paging and filter parameters, lets the parent fill the array first, then appends
     * the dictionary entries that pass the filter.
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest req) throws Exception {
        String startIndexStr = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitIndexStr = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        String filter = WebUtils.getHTTPRequestParameter(req, "dataFilter", "filter");

        int startIndex = 0, endIndex = 0;
        
        // A missing or non-numeric index is swallowed here: the index that failed and any index
        // after it stay 0, and a limit of 0 is passed on as is.
        try{
            startIndex = Integer.valueOf(startIndexStr);
            endIndex = Integer.valueOf(limitIndexStr);
        }catch (Exception e){
            
        }
        
        JSONArray ja = super.createJSONData(sessionID, calculator, req);

        if(dictionary == null){
            return ja;
        }

        // Parameter and dependence name spaces are added to the calculator just for the filtering
        // call and removed right after it.
        List nameSpaceList = addParameterAndDependenceNameSpaces(calculator, sessionID, req);
        // limitIndex goes into the limit slot; filterAndPutData then forwards start and limit to
        // the data filter in that filter's own argument order.
        filterAndPutData(calculator, ja, endIndex, startIndex, filter);
        removeParameterAndDependenceNameSpaces(calculator, nameSpaceList);
        
        return ja;
    }
    
    @Override
    public boolean isReloadData(HttpServletRequest req){
    	// Data is reloaded on every request when alwaysReload is set; otherwise only when the
    	// request carries reload=true, in any letter case.
    	return alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"));
    }
    
    protected void filterAndPutData(Calculator calculator, JSONArray resultJA, int limit, int startIndex, String filter) throws Exception{
    	createDataFilterIfNeed().filterAndPutData(calculator, resultJA, startIndex, limit, filter, isRemoveRepeat(), dictionary, null);
    }

    /**
     *  拿到结果集,显示控件本身的值
     * @param reportEditor  数据控件
     * @param calculator 计算器
     * @param cellAttr 存放结果的对象
     * @param resultList 计算默认值所用的参数
     */
    public void createValueResult(DataControl reportEditor, Calculator calculator, JSONObject cellAttr, JSONObject resultList){
        Object defaultValue = null;

        if(widgetValue == null) {
        	widgetValue = new WidgetValue();
        }
        //根据控件值属性计算默认值
        defaultValue = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(), (this instanceof ComboCheckBox), isRemoveRepeat()), calculator, resultList);
        try{
            //根据 defaultValue创建数据
            cellAttr.put(widgetName.toUpperCase(), createJSONDataByDefalutValue(defaultValue, calculator));
        }
        catch (Exception e){
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject config = super.createJSONConfig(repository, calculator, nodeVisitor);
        config.put("autoMode", true);
        config.put("mode","remote");
        //联动
        String[] dependence = dependence(calculator);
        if(!ArrayUtils.isEmpty(dependence)){
            config.put("dependence", dependence);
        }
        // controlAttr is emitted once: after joData is cleared, a later config call without a
        // fresh createValueResult leaves it out.
        if(joData != null) {
            config.put("controlAttr", joData);
            joData = null;
        }

        if(nodeVisitor != null){
            nodeVisitor.visit("needcache", config);
        }
        
        return config;
    }

    /**
	 * 读取控件属性
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Dictionary") || tagName.equals("MVList")) {
				dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
			} else if ("Dict".equals(tagName)) {
			    dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
			} else if ("widgetValue".equals(tagName)) {
				widgetValue = new WidgetValue();
				reader.readXMLObject(widgetValue);
			} else if ("text".equals(tagName)) {
				widgetValue = new WidgetValue(reader.getElementValue());
			} else if ("databinding".equals(tagName)) {
				widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
			}
		}
	}

	@Override
	protected void readDirectEditXML(XMLableReader reader) {
		// Files older than that XML version stored the custom-data flag as the element's boolean
		// text, where any text other than true gives false. Newer files go through the parent's
		// reader.
		if (!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {
			setCustomData(Boolean.valueOf(reader.getElementValue()));
		} else {
			super.readDirectEditXML(reader);
		}
	}

	/**
	 * 写入控件属性
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (dictionary != null) {
			GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
		}
		if(widgetValue == null) {
        	widgetValue = new WidgetValue();
        }
		widgetValue.writeXML(writer);
	}

	/**
	 * Dictionary and WidgetValue are compared by value, but dependenceMap by identity, so two
	 * widgets match only when they share the same map instance.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ComboBox
				&& super.equals(obj)
				&& ComparatorUtils
						.equals(dictionary, ((ComboBox) obj).dictionary)
				&& dependenceMap == ((ComboBox) obj).dependenceMap
				&& ComparatorUtils.equals(widgetValue, ((ComboBox) obj).widgetValue);
	}

	/**
	 * 克隆
	 * @return 克隆对象
	 * @throws java.lang.CloneNotSupportedException 克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
            /* 同时克隆字典 */
		ComboBox editor = (ComboBox) super.clone();
		// The copy gets its own dictionary from Dictionary.clone, so changing the copy's options
		// does not go through this widget's dictionary object.
		if(dictionary != null){
			editor.dictionary = (Dictionary)dictionary.clone();
		}
		return editor;
	}
}
