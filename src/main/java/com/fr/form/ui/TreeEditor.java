/*
 * Builds the JSON node data and client configuration for a tree selection widget from one of three
 * sources: an array of per-layer TreeNodeAttr dictionaries, one TableDataDictionary read through a
 * RecursionDataModel, or a list of LayerConfig objects. createJSONData routes each request. Layer
 * configs go to TreeComboboxData. A dataFilter parameter triggers a filtered full traversal. Ajax
 * mode loads one level per click, and otherwise the whole tree is built at once. Parent values are
 * shared through a "layerMap" kept in the session and exposed to dictionary formulas as a
 * TreeLayerNameSpace pushed onto the Calculator. The paging fields start, limit and count are
 * instance state set per request, and the two entry points that reset them are synchronized.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.data.impl.TreeNodeWrapper;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.form.ui.tree.TreeComboboxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.NameObject;
import com.fr.general.data.Condition;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 *  树字段编辑器
 */
@SuppressWarnings("unchecked")
public class TreeEditor extends DictContainedCustomWriteAbleEditor implements DataControl {
    /**
     * Custom event name fired when a node is added; supportedEvents exposes it next to the
     * built-in ones.
     */
    protected static final String EVENT_NODE_ADD = "nodeadd";

    /**
     * Holds the multiple-selection, leaf-only, full-path and ajax flags that many accessors and
     * the client config delegate to.
     */
    protected TreeAttr treeAttr = new TreeAttr(false);
    
    /**
     * Index i supplies the dictionary for tree layer i, counting from 0. It is null when the tree
     * is driven by the single dictionary or by layer configs.
     */
    protected TreeNodeAttr []treeNodeAttr;
    
    /**
     * Collects TreeNodeAttr elements as readXML meets them one tag at a time, so the array can be
     * rebuilt in document order after each tag.
     */
    private List treeNodeList = new ArrayList();
    
    /**
     * 是否是自动构造数据字典型
     */
    private boolean isAutoBuild = false;

    /**
     * 当前生成树下拉列表的数据
     */
    private TableData tableData;
    /**
     * The object last given to setNodeOrDict or read from XML. getNodeOrDict returns it only when
     * none of the three data sources is set.
     */
    private Object nodeOrDict;

    /**
     * Source of the default value. createValueResult and writeXML create an empty one when it is
     * still null.
     */
    private WidgetValue widgetValue;

    /**
    * 性能优先，如果构造过一层，是否还要判断下一层有没有数据的判断
   */
    private boolean isPerformanceFirst = false;

    /**
     * When true, the LayerConfig list drives both data and dependencies, and createJSONData and
     * dependence take this path before any other source.
     */
    private boolean isLayerBuild;

    private List<LayerConfig> layerConfigs;
    
    /**
     * JSON数据
     */
    private JSONObject joData;
    
    /**
     * Built from the dictionary's table data on first use and reused by later requests. It is
     * rebuilt only when a request carries a non-empty dependence object.
     */
    private RecursionDataModel cacheDataModel;

    //跳过多少个节点
    private int start = 0;

    //加载数据最大个数
    private int limit = 0;

    /**
     * Running number of nodes emitted by traversalTreeDataByLayerBuild across all recursion
     * levels. generatedFilterTreeData resets it to 0, and the traversal compares it with limit.
     */
    private int count = 0;
    
    public boolean isLayerBuild() {
		return isLayerBuild;
	}

	public boolean isPerformanceFirst() {
        return isPerformanceFirst;
    }

    public void setPerformanceFirst(boolean performanceFirst) {
        isPerformanceFirst = performanceFirst;
    }

	public String getXType() {
		return "tree";
	}

	public void setLayerBuild(boolean isLayerBuild) {
		this.isLayerBuild = isLayerBuild;
	}

	public List<LayerConfig> getLayerConfigs() {
		return layerConfigs;
	}

	public void setLayerConfigs(List<LayerConfig> layerConfigs) {
		this.layerConfigs = layerConfigs;
	}

	/**
     * 支持的事件
     */
    public String[] supportedEvents() {
		// Besides afterinit and click, the node-add event is exposed; getConvertMap folds the edit
		// events into click.
		return new String[] { "afterinit", "click", EVENT_NODE_ADD };
    }

    /**
     * 是否是编辑器
     * @return 若该插件是编辑器，则返回true。
     */
    public boolean isEditor() {
        return false;
    }

    public boolean hasDataOnInit() {
        return true;
    }

    public TreeAttr getTreeAttr() {
        return this.treeAttr;
    }

    public void setTreeAttr(TreeAttr treeAttr) {
        this.treeAttr = treeAttr;
    }
    
    public TreeNodeAttr []getTreeNodeAttr(){
        return treeNodeAttr;
    }
    
    public void setTreeNodeAttr(TreeNodeAttr[] tna){
        treeNodeAttr = tna;
    }
    
    public boolean isMultipleSelection() {
        return treeAttr.isMultipleSelection();
    }

    public void setMultipleSelection(boolean isMultipleSelection) {
        treeAttr.setMultipleSelection(isMultipleSelection);
    }
    
    public boolean isSelectLeafOnly() {
        return treeAttr.isSelectLeafOnly();
    }

    public boolean isReturnFullPath() {
        return treeAttr.isReturnFullPath();
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        treeAttr.setSelectLeafOnly(selectLeafOnly);
    }

    public void setReturnFullPath(boolean returnFullPath) {
        treeAttr.setReturnFullPath(returnFullPath);
    }

    public boolean isAjax () {
    	return treeAttr.isAjax();
    }

    public void setAjax(boolean ajax) {
    	treeAttr.setAjax(ajax);
    }
    
    /**
     * 获取该树的依赖
     * @param provider 环境
     * @return 依赖的参数名
     */
    public String[] dependence(CalculatorProvider provider) {    	
        // Starts empty so the result is never null. Each layer's parameter names are placed in
        // front of the names collected so far.
        String[] dps = new String[0];
        // Layer-config mode ignores treeNodeAttr and the dictionary entirely.
        if(isLayerBuild){
        	return layerBuildDependence(provider);
        }

        if(treeNodeAttr != null){
            int size = treeNodeAttr.length;
            for (int i = 0; i < size; i++) {
                Dictionary dict = treeNodeAttr[i].getDictionary();
                if(dict != null) {
                    dps = (String[])ArrayUtils.addAll(dict.dependence(provider), dps);
                }
            }
        }
        
        if (this.dictionary != null) {
        	// The top-level dictionary's parameters go in front of any per-layer ones.
        	return (String[])ArrayUtils.addAll(this.dictionary.dependence(provider), dps);
        }
        return dps;
    }

    private String[] layerBuildDependence(CalculatorProvider calculatorProvider) {
        // A set reports a parameter shared by several layer configs only once. The returned order
        // follows HashSet iteration, not layer order. layerConfigs must be non-null whenever
        // isLayerBuild is true.
        Set<String> depKeySet = new HashSet<String>();
        for (LayerConfig layerConfig : layerConfigs){
            depKeySet.addAll(layerConfig.getDataModelParam(calculatorProvider));
        }
        String[] ds = depKeySet.toArray(new String[depKeySet.size()]);
        return ds;
    }

    /**
     * 生成树的数据
     *
     * @return 树节点数据
     *
     */
    public JSONArray createJSONData(SessionIDInfor sessionID,
                                                           Calculator calculator,
                                                           HttpServletRequest request) throws Exception {
        // Checked in this order: layer configs first, then a data filter, then ajax versus full
        // loading.
        if(isLayerBuild()){
            return createJSONDataByLayerBuild(calculator, request);
        }

        // Lets a client request the complete tree even when the widget is configured for ajax
        // loading.
        boolean forceLoadComplete = WebUtils.getHTTPRequestBoolParameter(request, "tree_forceLoadComplete");
        // A non-empty filter wins over both ajax and direct loading, so a search always walks the
        // full tree.
        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(request, "dataFilter"))){
        	return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionID, calculator, request));
        }
    	if (getTreeAttr().isAjax() && !forceLoadComplete) {
            return loadAjaxTreeData(sessionID, calculator, request);
        } else {
            return loadDirectTreeData(sessionID, calculator, request);
        }
    }

    private JSONArray createJSONDataByLayerBuild(Calculator calculator, HttpServletRequest request) throws TableDataException, JSONException {
        // Serialises layer-config loading on this editor instance while the filter and the cloned
        // configs are turned into data.
        synchronized (this) {
            // On reload, the client's current dependence values are pushed so that formulas inside
            // the layer configs evaluate against them.
            if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
                calculator.pushNameSpace(new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence")));
            }
            String filter = getFilter(request);
            // TreeComboboxData receives clones of the stored configs rather than the list elements
            // themselves, along with the raw filter string and the remove-repeat flag.
            TreeComboboxData data = new TreeComboboxData(cloneLayerConfig(), filter, treeAttr, isRemoveRepeat());
            data.init(calculator);
            return new JSONArray(data.toJSONString());
        }
    }

    private List<LayerConfig> cloneLayerConfig(){
        List<LayerConfig> configs = new ArrayList<LayerConfig>();
        for (LayerConfig config : layerConfigs){
            // Each config is copied through its clone method; the list order matches the layer
            // order.
            configs.add((LayerConfig) config.clone());
        }
        return configs;
    }

    private String getFilter(HttpServletRequest request) {
        return WebUtils.getHTTPRequestParameter(request, "dataFilter");
    }

    public void createValueResult(DataControl ctl,
                                             Calculator c,
                                             JSONObject jo,
                                             JSONObject cellElement) {
    	// Created on demand, so a widget without a stored default value still yields an (empty)
    	// result.
    	if (widgetValue == null){
    		widgetValue = new WidgetValue();
    	}

        // The widget name, selection mode and remove-repeat flag tell WidgetValue how to shape the
        // value it computes from the cell.
        Object value = widgetValue.createAttrResult(new WidgetValue.WidgetValueInfo(getWidgetName(),
                isMultipleSelection(),
                isRemoveRepeat()), c, cellElement);

        try {
			// Also sets joData as a side effect, which the next createJSONConfig call picks up as
			// controlAttr.
			JSONObject obj = createJSONDataByDefaultValue(value, c);
			if (widgetName != null) {
				// The result is keyed by the upper-cased widget name. Any failure is only logged,
				// so jo simply lacks this widget's entry.
				jo.put(widgetName.toUpperCase(), obj);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}

    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodevisitor) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository, calculator, nodevisitor);
        jo.put("render", true);
        try {
            // autoMode is put inside its own try so that a failure there is logged and the
            // remaining keys are still written.
            jo.put("autoMode", true);
        } catch (JSONException ex) {
            FRContext.getLogger().error(ex.getMessage(),ex);
        }
		jo.put("mode", "remote");
        jo.put("async",treeAttr.isAjax());
        jo.put("mutiSelection", treeAttr.isMultipleSelection());
        // ";" separates values in multiple selection and "," otherwise; TreeDataBuilder splits
        // string default values with the same delimiter.
        jo.put("delimiter", getDelimiter());
        jo.put("selectLeafOnly", treeAttr.isSelectLeafOnly());
        jo.put("returnFullPath", treeAttr.isReturnFullPath());

        // Sent only when at least one parameter is involved, so the client knows which other
        // widgets' changes must reload this tree.
        String[] dependence = dependence(calculator);
		if(!ArrayUtils.isEmpty(dependence)) {
			jo.put("dependence", dependence);
		}
		
		// Handed over once and then cleared, so only the first config built after
		// createValueResult carries the default-value data.
		if (joData != null) {
			jo.put("controlAttr", joData);
			joData = null;
		}

		// Lets the visitor register this config under "needcache".
		if(nodevisitor != null) {
			nodevisitor.visit("needcache", jo);
		}

		return jo;
	}

	private String getDelimiter() {
		return treeAttr.isMultipleSelection() ? ";" : ",";
	}

	/**
	 * Always stores "value", using "" for null. Only a non-empty value also gets the tree data and
	 * the current values of its dependencies.
	 */
	private JSONObject createJSONDataByDefaultValue(Object value, Calculator c)
			throws Exception {
		joData = new JSONObject();

		joData.put("value", (value == null) ? "" : value);

		if (value != null
			&& value.toString().length() != 0
			) {
			// In ajax mode the value is passed as the default so that only branches along its path
			// are expanded and loaded. With null every node is expanded, because TreeDataBuilder
			// leaves isExpand true when no default is given.
			List arrayTree = generatedDirectTreeData(new HashMap(), c, "", getTreeAttr().isAjax() ? value : null, null);
			JSONArray jaData = JQNode.QNode.createTreeNode(arrayTree, isAjax());
			joData.put("data", jaData);

			// Parameters of the default-value formula and of the tree are combined. Each one is
			// evaluated as "$name" and stored under its upper-cased name, for example "area"
			// becomes key "AREA" with the value of $area.
			String[] dependence = (String[])ArrayUtils.addAll(widgetValue.dependence(c), dependence(c));
			if(dependence.length > 0) {
				JSONObject jo = new JSONObject();
				
				for (int i = 0; i < dependence.length; i++) {
					jo.put(dependence[i].toUpperCase(), c.evalValue("$"+dependence[i]));
				}
				
				joData.put("dependence", jo);
			}
			return joData;
		}
		
		return joData;
	}

    private JSONArray loadAjaxTreeData(SessionIDInfor sessionID,
                                                              Calculator calculator,
                                                              HttpServletRequest request) throws Exception {


        // id is the dash-separated path of the clicked node, such as "2-3". It is absent for the
        // root request.
        String id = WebUtils.getHTTPRequestParameter(request, "id");
        String valueId = WebUtils.getHTTPRequestParameter(request, "value");
        String parent_values_path = WebUtils.getHTTPRequestParameter(request, "parent_values");
        int layer = 0;

        if (id != null){
            // "2-3" splits into two parts, so layer 2 is the zero-based layer whose children are
            // loaded. A root request keeps layer 0.
            layer = id.split("-").length;
        }

        //将layerMap中的数据更新
        createData(valueId, sessionID, layer, id, parent_values_path, calculator );

        String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
        // Pushed after createData's layer namespace and removed in finally, so dependence values
        // apply only while this node list is built.
        FieldEditor.DependenceNameSpace ns = new FieldEditor.DependenceNameSpace(dependence);
        calculator.pushNameSpace(ns);
        try {
        	return loadAjaxTreeNode(sessionID, id, valueId, layer, calculator, request);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /**
     *  将各层节点的值存入layerMap, 并作为层变量压入计算器
     */
    private void createData(String vid, SessionIDInfor sessionID,
                                int layer, String id,
                                String parent_values_path, Calculator calculator) throws JSONException {
        // A request without a value is a root request, and layerMap is left untouched.
        if (vid != null) {
            //such as layerMap = {"LAYER1":5}
            Map layerMap = (Map)sessionID.getAttribute("layerMap");
            if (layerMap == null) {
                layerMap = new HashMap();
                sessionID.setAttribute("layerMap", layerMap);
            }

            //将layer相应的value存起来
            layerMap.put("LAYER" + Integer.toString(layer), vid);

            if(id != null) {
                JSONArray jArr = JSONArray.create();
                // parent_values is used only when it looks like a JSON array; otherwise ancestor
                // values come from what earlier requests left in layerMap.
                if(parent_values_path != null && parent_values_path.startsWith("[") && parent_values_path.endsWith("]")){
                    jArr= new JSONArray(parent_values_path);
                }

                // For each ancestor level the id prefix is the key. With id "2-3-1" at layer 3,
                // i=0 stores jArr[0] under "2" and copies it to LAYER1, and i=1 stores jArr[1]
                // under "2-3" and copies it to LAYER2. A prefix beyond jArr reuses the value
                // stored under that prefix earlier.
                for(int i = 0; i < layer - 1; i++) {
                    String[] idArray = (String[])ArrayUtils.subarray(id.split("-"), 0, i + 1);
                    if(i < jArr.length()) {
                        layerMap.put(StableUtils.join(idArray, "-"), jArr.get(i));
                    }

                    // 将上一层的节点值赋于layerxxx
                    layerMap.put("LAYER" + Integer.toString(i + 1), layerMap.get(StableUtils.join(idArray, "-")));
                }
            }

            // Exposes every LAYERn entry to the formulas of the dictionaries queried next.
            TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
            calculator.pushNameSpace(ns);
        }

    }

    /**
     * Synchronized because initStartLimit writes the shared start and limit fields that the node
     * builders read.
     */
    private synchronized JSONArray loadAjaxTreeNode(SessionIDInfor sessionID, String id, String value,
                                          int layer, Calculator calculator, HttpServletRequest request) throws Exception {
        initStartLimit(request);

        // Per-layer dictionaries take precedence over the single dictionary. With neither, null is
        // returned.
        if (getTreeNodeAttr() != null) {
            return loadAjaxTreeNodeByLayerBuild(sessionID, id, layer, calculator, request);
        } else if (getDictionary() != null) {
            return loadAjaxTreeNodeByAutoBuild(id, value, calculator, request);
        } else {
            return null;
        }
    }

    private JSONArray loadAjaxTreeNodeByLayerBuild(SessionIDInfor sessionID, String id,
                                          int layer, Calculator calculator, HttpServletRequest request) throws Exception {
        // A request deeper than the last configured layer has no children and returns null.
        if (layer < getTreeNodeAttr().length) {
            TreeNodeAttr node = getTreeNodeAttr()[layer];
            // This local list shadows the field of the same name and holds only this request's
            // nodes.
            List treeNodeList = new ArrayList();
            produceAjaxTreeNode(sessionID, node, id, layer, treeNodeList, calculator, request);

            return JQNode.toJSONArray(treeNodeList);
        } else {
            return null;
        }
    }

    private RecursionDataModel getDataModel(Calculator calculator){
        // Lazily built once. refreshDataModel is the only other place that replaces it.
        if(cacheDataModel == null){
            cacheDataModel = createDataModel(calculator);
        }
        return cacheDataModel;
    }

    private RecursionDataModel createDataModel(Calculator calculator){
        // Requires getDictionary to be non-null and its table data to produce a
        // RecursionDataModel.
        return (RecursionDataModel) getDictionary().getTableData().createDataModel(calculator);
    }

    private boolean shouldRefreshDataModel(String dependence) {
        // Refreshes only when dependence parses as a JSON object with at least one key. Null, "{}"
        // and malformed text all keep the cached model.
        if (dependence == null) {
            return false;
        }
        try {
           JSONObject jsonObject = new JSONObject(dependence);
           return jsonObject.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private void refreshDataModel(Calculator calculatorProvider){
        this.cacheDataModel = createDataModel(calculatorProvider);
    }

    private JSONArray loadAjaxTreeNodeByAutoBuild(String id, String value,
                                          Calculator calculator, HttpServletRequest request) throws Exception {

        // Scans every row of the recursive model. A row's value path lists its ancestor chain, and
        // the row becomes a child when its depth and its parent entry match the clicked node.
        List treeNodeList = new ArrayList();
        int currentLayer = 0;
        if (id != null){
            currentLayer = id.split("-").length;
        }
        TableDataDictionary dict = getDictionary();

        if(shouldRefreshDataModel(WebUtils.getHTTPRequestParameter(request, "dependence"))){
            refreshDataModel(calculator);
        }
        
        RecursionDataModel dm = getDataModel(calculator);

        Object [][] valuePath = dm.getValuePath();
        // nodeNum counts only accepted rows, starting at 1, so child ids run "1", "2", ... under
        // each parent.
        int nodeNum = 1, rowCount = dm.getRowCount();
        // The clicked value is turned into the model's mark-field value, which is what the value
        // paths store for parents.
        Object parentValue = getIDByValue(dict, value, calculator);
        for (int i = 0; i < rowCount; i++) {
            Object[] v = valuePath[i];
            
            if (needToAddNode(v, currentLayer, parentValue)) {
                //各表中的id以1开头纪录
                String nodeId = id == null ? nodeNum + "" : id + "-" + nodeNum;

                int keyIndex = dict.getKeyColumnIndex(dm);
                int valueIndex = dict.getValueColumnIndex(dm);
                Object nodeKey = dm.getValueAt(i, keyIndex);
                String k = nodeKey.toString();
                String t = dm.getValueAt(i, valueIndex).toString();
                boolean hasChild = dm.hasChildren(i);

                JQNode childNode = new JQNode(nodeId, k, t, hasChild);
                treeNodeList.add(childNode);

                nodeNum++;
            }
        }

        // 起始位置超出结点个数时返回空数组
        if(start >= 0 && limit != 0 && start >= treeNodeList.size()){
            return JSONArray.create();
        }

        return JQNode.toJSONArray(treeNodeList);
    }

    /**
     * Both values must parse or both fall back to 0. For example, startIndex "20" with no
     * limitIndex sets start to 20, then the limit parse fails and start is reset to 0.
     */
    private void initStartLimit(HttpServletRequest request) {
        String startIndex = WebUtils.getHTTPRequestParameter(request, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(request, "limitIndex");
        try {
            // If either parameter is missing or not a number, paging is turned off for this request.
            start = Integer.parseInt(startIndex);
            limit = Integer.parseInt(limitIndex);
        } catch (Exception e) {
            start = 0;
            limit = 0;
        }
    }

    private boolean needToAddNode(Object[]v, int currentLayer, Object parentValue) {
        // For currentLayer 0, any row whose path has exactly one non-null entry is a root. For
        // currentLayer 2, the path needs three non-null entries and v[1] must equal parentValue.
        return RecursionDataModel.getNotNullLength(v) == currentLayer + 1
                && (currentLayer == 0 || ComparatorUtils.equals(v[currentLayer - 1], parentValue));
    }

    /**
     * Linear search for the first row whose key column equals value; it returns that row's
     * mark-field value. A null value or no match gives null.
     */
    private Object getIDByValue(TableDataDictionary dict, String value, Calculator calculator) throws Exception {
        if (value == null) {
            return null;
        }
        RecursionDataModel dm = getDataModel(calculator);
        // This local count shadows the paging field and is only the row count.
        int count = dm.getRowCount();
        for (int step = 0; step < count; step++) {
            int keyIndex = dict.getKeyColumnIndex(dm);
            Object nodeKey = dm.getValueAt(step, keyIndex);
            if (ComparatorUtils.equals(value, nodeKey)) {
                return dm.getValueAt(step, dm.getMarkField());
            }
        }
        return null;
    }

    private void produceAjaxTreeNode(SessionIDInfor sessionID, TreeNodeAttr node, String id,
                                     int layer, List treeNodeList,
                                     Calculator calculator, HttpServletRequest request) throws Exception {
        ParameterMapNameSpace parameterNS = null;
        FieldEditor.DependenceNameSpace dependNS = null;
        // On reload, session parameters and the client's dependence values become visible to the
        // layer dictionary's formulas for this listing.
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            parameterNS = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
            String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
            dependNS = new FieldEditor.DependenceNameSpace(dependence);
            calculator.pushNameSpace(parameterNS);
            calculator.pushNameSpace(dependNS);
        }

        Dictionary dict = node.getDictionary();

        // Reset before entries are read, as every dictionary traversal in this class does.
        dict.reset();
        Iterator it = dict.entrys(calculator);
        // The dictionary's own condition filters each model value before it can become a node.
        Condition condition = node.getDictionary().getCondition();
        //获得layerMap
        Map layerMap = (Map)sessionID.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
            sessionID.setAttribute("layerMap", layerMap);
        }
        
        // The namespaces pushed above are removed only after the list, including every child
        // check, is built.
        produceAjaxTreeNodeIntoList(treeNodeList, it, layerMap, layer, condition, id, calculator);
        calculator.removeNameSpace(parameterNS);
        calculator.removeNameSpace(dependNS);
    }

    private void produceAjaxTreeNodeIntoList(List treeNodeList, Iterator it,
                                             Map layerMap, int layer, Condition condition, String id,
                                             Calculator calculator) throws Exception {
        // nodeNum numbers every accepted node, including ones skipped for paging, so ids stay
        // stable across pages. repeatCount counts accepted nodes for paging without
        // de-duplication, and max counts emitted nodes against limit.
        int nodeNum = 1, repeatCount = 0, max = 0;
        Set exist = new HashSet();
        while (it.hasNext()) {
            if(limit != 0 && max >= limit){
                break;
            }
            Dictionary.MV mv = (Dictionary.MV)it.next();

            // 将点击节点的值加入到layerMap中传入到计算公式中
            Object mk = mv.getModel();
            // Set before the condition and before the child check so that both see this node's
            // value as the next layer's LAYER variable, even when the node is then rejected.
            layerMap.put("LAYER" + (layer + 1), mk);

            Object mv2 = mv.getView();

            if (condition == null || condition.eval(mk, calculator)) {
                //各表中的id以1开头纪录
                String nodeId = layer == 0 ? nodeNum + "" : id + "-" + nodeNum;
                if(isRemoveRepeat()){
                    // Duplicates are judged by Dictionary.MV equality. With start 10 and limit 10,
                    // distinct entries 11 to 20 are emitted.
                    if(!exist.contains(mv)){
                        exist.add(mv);
                        if(exist.size() > start){
                            treeNodeList.add(new JQNode(nodeId, FieldEditor.toJSONString(mk), FieldEditor.toJSONString(mv2), hasChildrenForLayerBuild(calculator, layer, layerMap)));
                            max++;
                        }
                    }
                }else{
                    repeatCount++;
                    if(repeatCount > start){
                        treeNodeList.add(new JQNode(nodeId, FieldEditor.toJSONString(mk), FieldEditor.toJSONString(mv2), hasChildrenForLayerBuild(calculator, layer, layerMap)));
                        max++;
                    }

                }
                nodeNum++;
            }
        }
    }

    /**
     * 判断该树节点是否还有子节点
     * 
     * @param cl 计算器
     * @param layer 当前层
     * @param layerMap 各层的值
     * @return 有子节点标识
     */
    protected boolean hasChildrenForLayerBuild(Calculator cl, int layer, Map layerMap) {
        // Performance mode answers from depth alone without querying: every layer except the last
        // reports children.
        if (isPerformanceFirst()) {
            return treeNodeAttr.length != layer + 1;
        }
        if (treeNodeAttr.length == layer + 1) { //如果是最后一层,说明没有子孩子
            return false;
        } else {
            // The next layer's dictionary is queried with this node's value in scope, and any
            // entry at all means children. The next layer's condition is not applied here.
            TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
            cl.pushNameSpace(ns);
            TreeNodeAttr node = getTreeNodeAttr()[layer + 1];
            try {
                // 用条件过滤有没有子孩子
                node.getDictionary().reset();
                Iterator it = node.getDictionary().entrys(cl);

                if (it.hasNext()) {
                    return true;
                }

            } catch (Exception ex) {
                // doNothing
                // A failing query is treated as having children so the node stays expandable.
                return true;
            } finally {
                cl.removeNameSpace(ns);
            }

            return false;
        }
    }

    public JSONArray loadDirectTreeData(SessionIDInfor sessionID,
    		Calculator calculator, HttpServletRequest request)
			throws Exception {

        // Session parameters and dependence values are pushed for the whole traversal and removed
        // in reverse order afterwards.
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(sessionID.getParameterMap4Execute());
        String dependence = WebUtils.getHTTPRequestParameter(request, "dependence");
        FieldEditor.DependenceNameSpace dependNS = new FieldEditor.DependenceNameSpace(dependence);
        calculator.pushNameSpace(ns);
        calculator.pushNameSpace(dependNS);

        // A fresh map is used when the session has none, and it is not stored back into the
        // session.
        Map layerMap = (Map)sessionID.getAttribute("layerMap");
        if (layerMap == null) {
            layerMap = new HashMap();
        }
        
        // An empty query, no default value and no request mean every node is included and
        // expanded, with no mobile filtering.
        List arrayTree = generatedDirectTreeData(layerMap, calculator, "", null, null);
        calculator.removeNameSpace(dependNS);
        calculator.removeNameSpace(ns);
        return JQNode.QNode.createTreeNode(arrayTree, false);
    }

    private List generatedDirectTreeData(Map layerMap,
                                                 Calculator calculator,
                                                 String queryValue, Object newValue, HttpServletRequest request) throws Exception {
        List arrayTree = new ArrayList();
        if (getTreeNodeAttr() != null) {
            // Root nodes get parent id "0". existKey spans the whole traversal for remove-repeat,
            // while existValue only de-duplicates model values among the root layer's entries.
            String id = "0";
            HashSet existValue = new HashSet();
            traversalTreeDataByLayerBuild(layerMap,
            		calculator,
                    id, 0, arrayTree,
                    new HashSet(),
                    queryValue, 0, newValue, existValue);
        } else if (getDictionary() != null) {
            traversalTreeDataByAutoBuild(calculator, arrayTree, queryValue, newValue);
        }
        
        // 手机端只显示expand的节点
        if (StringUtils.isNotEmpty(queryValue) && request != null && WebUtils.getDevice(request).isMobile()){
        	Iterator it = arrayTree.iterator();
        	while (it.hasNext()){
        		JQNode.QNode node = (JQNode.QNode)it.next();
        		if (!node.isExpand()){
        			it.remove();
        		}
        	}
        }
        
        return arrayTree;
    }

    /**
     * 生成带过滤的树节点数据
     */
    private synchronized List generatedFilterTreeData(SessionIDInfor sessionID,
    		Calculator calculator, HttpServletRequest request) throws Exception {
        initStartLimit(request);

        String queryValue = WebUtils.getHTTPRequestParameter(request, "dataFilter");
        count = 0;
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "reload"))) {
            // On reload every layer dictionary is reset before the client's dependence values are
            // pushed.
            resetAllDictionary();
            calculator.pushNameSpace(new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(request, "dependence")));
        }

        return generatedDirectTreeData(initLayerMap(queryValue, sessionID), calculator, queryValue, null, request);
    }

    /**
     * 如果是全局过滤(queryValue != blank)"LAYERn"是无意义的
     */
	protected Map initLayerMap(String queryValue, SessionIDInfor sessionID) {
        // With a query a fresh map is returned, so the filtered traversal's writes never reach the
        // session's layerMap.
        if (StringUtils.isNotEmpty(queryValue)){
        	return new HashMap();
        }
        
        Map layerMap = (Map)sessionID.getAttribute("layerMap");
        return layerMap == null ?  new HashMap() : layerMap;
	}

    private void resetAllDictionary() {
        if (treeNodeAttr == null){
            return;
        }
        for(int i = 0, size = treeNodeAttr.length; i < size; i++){
            treeNodeAttr[i].getDictionary().reset();
        }
    }

    private void traversalTreeDataByLayerBuild(
    		Map layerMap, Calculator cl,
    		String fatherId, int layer, List arrayTree,
			Set existKey, String queryValue, int repeatCount,
			Object newValue, HashSet existValue) throws Exception {
		// Recursion stops past the last configured layer.
		if (layer == treeNodeAttr.length) {
			return;
		}
		int num = 1;
		Dictionary dict = treeNodeAttr[layer].getDictionary();
		dict.reset();
		Iterator it = dict.entrys(cl);
		Condition condition = dict.getCondition();
        List queryCondition = new ArrayList();
        // The query text is turned into a list of String[] paths that TreeComboBoxDataFilter later
        // matches against each node.
        TreeComboBoxDataFilter.createFilterArrayList(queryValue, queryCondition);
        if (StringUtils.isBlank(queryValue)) {
            // No filter: one empty path, which matches every node.
            queryCondition.add(new String[]{""});
        }
		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
            // Checked before the entry is used. Because count is shared across the recursion,
            // limit caps the total number of nodes in the tree, not the number per layer.
            if(limit != 0 && count >= limit){
                return;
            }           
			Object mk = mv.getModel();
			// Repeated model values among one parent's children are skipped; each child call
			// receives a new set.
			if(existValue.contains(mk)){
				continue;
			}
			existValue.add(mk);

			//层一般为0,1,2,...
			layerMap.put(Utils.objectToString(new Integer(layer + 1)), mk);
			TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
			cl.pushNameSpace(ns);
			Object mv2 = mv.getView();

			// Each early continue removes the namespace it pushed, keeping the Calculator's stack
			// balanced.
			if (condition != null && !condition.eval(mk, cl)) {
				cl.removeNameSpace(ns);
				continue;
			}

            boolean isTemNodeForFilter = false; //一个临时结点，为了表明父结点显示出来是因为它子结点有满足查询条件的
            // For a non-last layer, skipNode returns false when some descendant matches the query,
            // so this node is kept as the ancestor of a match.
            if (layer < treeNodeAttr.length - 1 && !skipNode(queryCondition, layerMap, cl, layer+1)){
                isTemNodeForFilter = true;
            }

            // True when the node's own text and value match none of the query paths at this layer.
            boolean isNotSelf = isNotSelf(queryCondition, Utils.objectToString(mv2), Utils.objectToString(mk), layer);
            if (isNotSelf && !isTemNodeForFilter){//当前结点和子结点都不符合查询条件, 跳过
                cl.removeNameSpace(ns);
                continue;
            }
            // The builder decides the node id and whether it expands, narrowing the default value
            // to the paths that still apply below.
            TreeDataBuilder treeDataBuilder = new TreeDataBuilder(count, repeatCount, layer,
				num, fatherId, newValue, isMultipleSelection(), getDelimiter(), mv2, mk);
            treeDataBuilder.traversalTreeNode(arrayTree, isRemoveRepeat(), existKey, mv, start, layer >= treeNodeAttr.length - 1);
            // The builder increments its own copy of count, so the updated total is copied back
            // here.
            count = treeDataBuilder.count;

			cl.removeNameSpace(ns);
			
            // The namespace is popped before descending because traversalChildLayer pushes a fresh
            // one over the updated layerMap.
            traversalChildLayer(layerMap, cl, layer, arrayTree, existKey,
                    queryValue, isNotSelf, treeDataBuilder);
            num++;

        }
    }

    private void traversalChildLayer(Map layerMap, Calculator cl,
                                     int layer, List arrayTree, Set existKey,
                                     String queryValue, boolean isNotSelf,
                                     TreeDataBuilder treeDataBuilder) throws Exception {
        // Only expanded nodes are descended into, each with a new set for de-duplicating its
        // children.
        if(treeDataBuilder.isExpand){//是否展开该节点
            TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
            cl.pushNameSpace(ns);
            traversalTreeDataByLayerBuild(layerMap, cl, treeDataBuilder.id, layer + 1, arrayTree, existKey,
                    isNotSelf ? queryValue : "",
                    treeDataBuilder.repeatCount, treeDataBuilder.newValue, new HashSet());
            cl.removeNameSpace(ns);
        }
    }

    /**
     * Computes one node's id, expansion state and narrowed default value. Its count and
     * repeatCount are copies that the caller reads back after traversalTreeNode.
     */
    private static class TreeDataBuilder{

        private int count;
        private int repeatCount;
        private boolean isMultipleSelction;
        private Object text;
        private Object value;
        private String parentId;

        private String id;
        private boolean isExpand;
        private Object newValue;

        public TreeDataBuilder(int count, int repeatCount, int layer, int num, String fatherId,
                               Object newValue, boolean isMultipleSelction, String delimiter,
                               Object text, Object value) {

            this.repeatCount = repeatCount;
            this.count = count;
            this.isMultipleSelction = isMultipleSelction;
            this.text = text;
            this.value = value;
            this.parentId = fatherId;
            // Must run after parentId, value and text are set, because id and expansion are
            // derived from them.
            buildTreeDataByDefaultValue(newValue, layer, num, delimiter);

        }
        
        private void buildTreeDataByDefaultValue(Object newValue, int layer, int num, String delimiter) {

            // Layer 0 uses the bare number, so the third root is "3". Deeper nodes append to the
            // parent, so the second child of "3" is "3-2".
            if (layer == 0) {
                this.id = Utils.objectToString(new Integer(num));
            } else {
                this.id = parentId + "-" + num;
            }
            isExpand = true;
            this.newValue = null;
            
            // Without a default value every node is expanded and no value is passed to children.
            if(newValue == null){
            	return;
            }
            Object[] arrayNewValue = null;
            if(newValue instanceof Object[]){
            	arrayNewValue = (Object[])newValue;
            } else if(newValue instanceof FArray){
            	arrayNewValue = ((FArray)newValue).asObjects();
            } else{
            	// A plain string is split by the delimiter. In multiple selection "A,B;C" becomes
            	// the two paths "A,B" and "C".
            	arrayNewValue = newValue.toString().split(delimiter);
            }
            setNodeExpandForBuild(arrayNewValue, layer);
        }

        private void setNodeExpandForBuild(Object[] newV, int layer) {
            // Each element is one selected path, given either as a JSONArray or as a comma string.
            // The node expands when any path ends above this layer or has this node's value or
            // text at this layer.
            if (isMultipleSelction) {
                // 多选下是否是单元格上本身的内容
                List<Object> thisCellDefaultValueList = new ArrayList<Object>();
                isExpand = false;
                for (int i = 0; i < newV.length; i++) {
                    Object dataValue = newV[i];
                    if (dataValue instanceof JSONArray) {
                        JSONArray selectValueNumsArr = (JSONArray)dataValue;
                        int selectValueNums = selectValueNumsArr.length();
                        if (selectValueNums <= layer) {
                            isExpand = true;
                        } else {
                            try {
                                if (ComparatorUtils.equals(selectValueNumsArr.get(layer), value)  ||
                                        ComparatorUtils.equals(selectValueNumsArr.get(layer), text)) {
                                    thisCellDefaultValueList.add(selectValueNumsArr);
                                    isExpand = true;
                                }
                            } catch (JSONException ex) {
                                FRContext.getLogger().error(ex.getMessage(),ex);
                            }
                        }
                    } else {
                        // For example, at layer 0 with value "A", the path "A,B" splits to
                        // ["A","B"], index 0 matches, the node expands and "A,B" is kept for its
                        // children. A node with value "C" does not expand.
                        String[] selectValueNumsArr = dataValue.toString().split(",");
                        int selectValueNums = selectValueNumsArr.length;
                        if (selectValueNums <= layer) {
                            isExpand = true;
                        } else if (ComparatorUtils.equals(selectValueNumsArr[layer], value) ||
                                ComparatorUtils.equals(selectValueNumsArr[layer], text)) {
                            thisCellDefaultValueList.add(StringUtils.join(",", selectValueNumsArr));
                            isExpand = true;
                        }
                    }
                }
                
                // With no matching path the value becomes null, so children of a node expanded
                // only because some path ended above it are built without a default and all
                // expand.
                this.newValue = thisCellDefaultValueList.isEmpty() ? null : thisCellDefaultValueList.toArray();

            } else { // 只有一个单元格上面的值存在才会展开节点.
                this.newValue = newV;
                isExpand = needToSetExpand(newV, layer);
            }
        }

        private boolean needToSetExpand(Object[]newV, int layer) {
            // For example, newV ["A","B"] at layer 2 has no entry for that layer, so the node
            // stays collapsed.
            return newV.length > layer && (ComparatorUtils.equals(newV[layer], value)  ||
                        ComparatorUtils.equals(newV[layer], text));
        }
        
        /**
         * Adds the node once paging allows it. The last argument is true whenever this is not the
         * last layer.
         */
        private void traversalTreeNode(List arrayTree, boolean isRemoveRepeat, Set existKey,
							   			Dictionary.MV mv, int start, boolean isLeaf) throws Exception {
			if(isRemoveRepeat){
				// Duplicates are keyed on parent id plus MV. A repeated entry under the same
				// parent is not added and has its expansion turned off so its subtree is not
				// walked again.
				if(!existKey.contains(new JQNode.Node(parentId, mv))){
			        existKey.add(new JQNode.Node(parentId, mv));
				    // existKey spans the whole tree, so start skips the first start distinct nodes
				    // overall, not per layer.
				    if(existKey.size() > start){
						arrayTree.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, 0, isExpand, !isLeaf));
						count++;
					}
				} else {
				    isExpand = false;
				}
			} else {
			    // Without de-duplication repeatCount plays the same role; the value passed to
			    // children is not passed back up to this level.
			    repeatCount++;
			    if(repeatCount > start){
			        arrayTree.add(new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, 0, isExpand, !isLeaf));
					count++;
			    }
			}
		}
        
    }
    
    /**
     * Returns false as soon as any entry accepted by the layer's condition matches the query,
     * either itself or through a deeper layer. It returns true when no entry does. It writes this
     * layer's key into layerMap as it scans.
     */
    private boolean skipNode(List queryCondition, Map layerMap, Calculator cl, int layer) {
    	Dictionary dict = treeNodeAttr[layer].getDictionary();
		dict.reset();
		Iterator it = dict.entrys(cl);
		Condition condition = dict.getCondition();
    	while(it.hasNext()) {
    		Dictionary.MV mv = (Dictionary.MV) it.next();
    		Object mk = mv.getModel();
    		layerMap.put(Utils.objectToString(new Integer(layer + 1)), mk);
	        TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
	        cl.pushNameSpace(ns);
	        Object mv2 = mv.getView();

	        boolean accepted;
	        try {
	        	// The try/finally removes the namespace even when the condition throws.
	        	accepted = condition == null || condition.eval(mk, cl);
	        } finally {
	        	cl.removeNameSpace(ns);
	        }
	        if (!accepted) {
	        	continue;
	        }

	        if (!isNotSelf(queryCondition, Utils.objectToString(mv2), Utils.objectToString(mk), layer)){
	        	return false;
	        }
	        TreeLayerNameSpace ns1 = new TreeLayerNameSpace(layerMap);
	        cl.pushNameSpace(ns1);
	        // Recursion goes one layer deeper with this entry's value still in scope.
	        if (layer < treeNodeAttr.length - 1 && !skipNode(queryCondition, layerMap, cl, layer+1)) {
	        	return false;
	        }
	        cl.removeNameSpace(ns1);
    	}
    	return true;    	
    }
    
    private boolean isNotSelf(List queryCondition, String text, String value, int layer){
		// Returns false at the first query path that TreeComboBoxDataFilter.fixFilterValueOrText
		// accepts for this value, text and layer. An empty list yields true.
		for(int i = 0; i < queryCondition.size(); i++) {
			if (TreeComboBoxDataFilter.fixFilterValueOrText((String [])queryCondition.get(i), value, text, layer)){
				return false;
			}
		}

		return true;
	}
    
    private void traversalTreeDataByAutoBuild(Calculator cl, List arrayTree,
                                                  String queryValue, Object newValue) throws Exception {
		TableDataDictionary dict = getDictionary();

        RecursionDataModel dm = getDataModel(cl);
        // id2Docs maps a row's id to its node so parents can be found by id. row2Id keeps the row
        // order for the output.
        Map id2Docs = new HashMap();
        Map row2Id = new HashMap();
        for (int i = 0; i < dm.getRowCount(); ++i){
            String rowIdx = Integer.toString(i);
            String classId = dm.getId(i);
            // Every node starts collapsed; setNodeExpandForTraversal then marks which ones expand.
            id2Docs.put(classId,
                    new JQNode.QNode(
                            classId,
                            dm.getParentId(i),
                            dm.getValueAt(i, dict.getKeyColumnIndex(dm)).toString(),
                            dm.getValueAt(i, dict.getValueColumnIndex(dm)).toString(),
                            getTreeAttr().isMultipleSelection(),
                            0,
                            false,
                            dm.hasChildren(i)
                    ));
            row2Id.put(rowIdx, classId);
        }
        // Nodes are appended in row order only when marking reports a match. Otherwise arrayTree
        // stays empty.
        if (setNodeExpandForTraversal(id2Docs, dm, dict, queryValue, newValue)){
            for (int i = 0; i < dm.getRowCount(); ++i){
                arrayTree.add(id2Docs.get(row2Id.get(Integer.toString(i))));
            }
        }
    }

	/**
	 * Result is true when any row's value or text contains the query ignoring case, or when
	 * checkItem marks a row as selected. A selected row expands, and when checkItem also asks for
	 * expansion its ancestors expand too.
	 */
	private boolean setNodeExpandForTraversal(Map id2Docs, RecursionDataModel dm, TableDataDictionary dict, String queryValue, Object newValue) {
        boolean result = false;
        List defaultValueList = new ArrayList();
        List queryCondition = new ArrayList();
        TreeComboBoxDataFilter.createArrayList(newValue, defaultValueList, queryValue, queryCondition);
        try {
            for (int i = 0; i < dm.getRowCount(); i++) {
                String id = dm.getId(i);
                // Rows without an id cannot be linked into the tree and are skipped.
                if (id == null){
                    continue;
                }
                String parentId = dm.getParentId(i);
                String value = dm.getValueAt(i, dict.getKeyColumnIndex(dm)).toString();
				String text = dm.getValueAt(i, dict.getValueColumnIndex(dm)).toString();
                // The two-slot array is filled by checkItem, since a Java method returns only one
                // value.
                boolean[] isResult = new boolean[]{
                        false, // isSelected
                        false  // isExpand
                };
                if(TreeComboBoxDataFilter.indexOfIgnoreCase(value.toString(), queryValue) || TreeComboBoxDataFilter.indexOfIgnoreCase(text.toString(), queryValue)){
                	result = true;
				}
								
                TreeComboBoxDataFilter.checkItem(id, text, value, queryValue, queryCondition, newValue, defaultValueList, isResult);
                boolean isSelected = isResult[0];
                boolean isExpand = isResult[1];

                result = isSelected || result;

                if(id2Docs.get(id) != null && isSelected){
                    ((JQNode.QNode)id2Docs.get(id)).setExpand(true);
                }
                if(isExpand){
                    // Walks up the parent chain and stops at the first ancestor that is missing or
                    // already expanded.
                    while(isSelected && id2Docs.get(parentId) != null && !((JQNode.QNode)id2Docs.get(parentId)).isExpand()){
                        ((JQNode.QNode)id2Docs.get(parentId)).setExpand(true);
                        parentId = ((JQNode.QNode)id2Docs.get(parentId)).getParentID();
                    }
                }
            }
        }catch (Exception e) {
            // doNothing
        }

        return result;
    }
    
    private boolean indexOfIgnoreCase(String value, String queryValue) {
		return value.toUpperCase().indexOf(queryValue.toUpperCase()) > -1;
	}

	protected Map getConvertMap() {
		// The three edit events are reported as click, one of the events listed in
		// supportedEvents.
		Map convertMap = new HashMap();
		convertMap.put("beforeedit", "click");
		convertMap.put("afteredit", "click");
		convertMap.put("stopedit", "click");
		return convertMap;
	}
	
    /**
     * 读取
     *
     * @param reader  XMLable 读、写器
     */
    public void readXML(XMLableReader reader) {
        // Called once per child element. TreeNodeAttr tags rebuild the array from the accumulated
        // list each time, so after n tags the tree has n layers in document order. "MVList",
        // "text" and "databinding" are read as older forms of Dictionary and widgetValue.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TreeAttr")) {
                TreeAttr treeAttr = new TreeAttr();
                treeAttr.readXML(reader);
                setTreeAttr(treeAttr);
            } else if (tagName.equals("isLayerBuild")) {
            	this.isLayerBuild = reader.getAttrAsBoolean("isLayerBuild", false);
			} else if (tagName.equals("LayerConfig")) {
				if (this.layerConfigs == null) {
					this.layerConfigs = new ArrayList<LayerConfig>();
				}
				LayerConfig layerConfig = new LayerConfig();
				reader.readXMLObject(layerConfig);
				this.layerConfigs.add(layerConfig);
            } else if (tagName.equals("TreeNodeAttr")) {
                TreeNodeAttr node = new TreeNodeAttr();
                reader.readXMLObject(node);
                treeNodeList.add(node);
                setTreeNodeAttr((TreeNodeAttr[]) treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));
                nodeOrDict = getTreeNodeAttr();
            } else if (tagName.equals("isAutoBuild")) {
                // The attribute names read here match the ones writeXML emits for isAutoBuild and
                // isPerformanceFirst.
                setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
            } else if (tagName.equals("Dictionary") || tagName.equals("MVList")) { // 兼容MVList
                dictionary = (TableDataDictionary)DataCoreXmlUtils.readXMLDictionary(reader);
                nodeOrDict = dictionary;
                // 兼容老版本
            } else if ("widgetValue".equals(tagName)) {
            	widgetValue = new WidgetValue();
            	reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)){
            	widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)){
            	widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if (tagName.equals("isPerformanceFirst")) {
                setPerformanceFirst(reader.getAttrAsBoolean("performanceFirst", false));
            }
        }
    }

    /**
     * 输出
     *
     * @param writer xml 输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes treeAttr, the layer-build flag, layer configs, per-layer attributes, the two
        // flags, the dictionary and widgetValue in that order. The flag tags are always written,
        // whatever source is active.
        super.writeXML(writer);
        if (treeAttr != null) {
            treeAttr.writeXML(writer);
        }

        writer.startTAG("isLayerBuild").attr("isLayerBuild", isLayerBuild).end();
        if(layerConfigs != null){
            for(int i = 0, size = layerConfigs.size(); i < size; i++){
                writer.startTAG("LayerConfig");
                layerConfigs.get(i).writeXML(writer);
                writer.end();
            }
        }

        if(treeNodeAttr != null){
            int size = treeNodeAttr.length;
            for (int i = 0; i < size; i++) {
                writer.startTAG("TreeNodeAttr");
                treeNodeAttr[i].writeXML(writer);
                writer.end();
            }
         }
        
        writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();

        writer.startTAG("isPerformanceFirst").attr("performanceFirst", isPerformanceFirst).end();

        if (dictionary != null)
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");

    	// An empty WidgetValue is created when none exists, so a widget-value section is always
    	// emitted.
    	if (widgetValue == null){
    		widgetValue = new WidgetValue();
    	}
    	widgetValue.writeXML(writer);
    }

    /**
     * 比较
     */
    public boolean equals(Object obj) {
        // Requires the superclass fields, TreeAttr and per-layer attributes to be equal per
        // ComparatorUtils. dependenceMap is compared by reference.
        return obj instanceof TreeEditor &&
            super.equals(obj)&&
            ComparatorUtils.equals(this.treeAttr, ((TreeEditor)obj).treeAttr)&&
            ComparatorUtils.equals(this.treeNodeAttr, ((TreeEditor)obj).treeNodeAttr)&&
            this.dependenceMap == ((TreeEditor)obj).dependenceMap;
    }

    /**
     * 克隆实例
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone gets a new TreeNodeAttr array holding the same elements. treeAttr and
        // layerConfigs are the same objects the original holds.
        TreeEditor obj = (TreeEditor)super.clone();
        if (this.treeAttr != null) {
            obj.treeAttr = this.treeAttr;
        }

        if(this.treeNodeAttr != null){ 
            List newList = new ArrayList();
            int size = treeNodeAttr.length;
            for(int i=0;i<size;i++){
                newList.add(treeNodeAttr[i]);
            }
            obj.treeNodeAttr = (TreeNodeAttr [])newList.toArray(new TreeNodeAttr[newList.size()]); 
        }

        obj.isAutoBuild = isAutoBuild;
        obj.isLayerBuild = isLayerBuild;
        obj.layerConfigs = layerConfigs;

        return obj;
    }

    public boolean isAutoBuild() {
        return isAutoBuild;
    }

    public void setAutoBuild(boolean isAutoBuild) {
        this.isAutoBuild = isAutoBuild;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public TableDataDictionary getDictionary() {
    	// Any other Dictionary type stored in the inherited field yields null here.
    	if(dictionary != null && dictionary instanceof TableDataDictionary) {
    		return (TableDataDictionary)dictionary;
    	}else {
    		return null;
    	}
    }

    public Object getNodeOrDict() {
        // Checked in the order per-layer attributes, dictionary, layer configs. Per-layer
        // attributes are wrapped together with the performance flag so setNodeOrDict can restore
        // both.
        if(getTreeNodeAttr() != null) {
        	return new TreeNodeWrapper(isPerformanceFirst, getTreeNodeAttr());
        } else if(getDictionary() != null) {
        	return getDictionary();
        } else if (isLayerBuild){
            LayerConfig[] layerConfigArray = new LayerConfig[layerConfigs.size()];

            int index = 0;
            for (Iterator iter = layerConfigs.iterator(); iter.hasNext();) {
                LayerConfig element = (LayerConfig)iter.next();
                layerConfigArray[index] = element;
                index++;
            }

            // The name "Tree Layer Data" is the marker setNodeOrDict checks to recognise layer
            // configs.
            return new NameObject("Tree Layer Data", layerConfigArray);

        } else {
            return nodeOrDict;
        }
    }

    public void setNodeOrDict(Object nodeOrDict) {
        // Each recognised kind clears the other sources, so only one drives the tree. A NameObject
        // with any other name only updates nodeOrDict.
        this.nodeOrDict = nodeOrDict;

        if (nodeOrDict instanceof TreeNodeAttr[]) {
            setTreeNodeAttr((TreeNodeAttr[]) nodeOrDict);
            this.dictionary = null;
            this.isLayerBuild = false;
            this.layerConfigs  = null;
        } else if (nodeOrDict instanceof TableDataDictionary) {
            this.dictionary = (TableDataDictionary) nodeOrDict;
            this.treeNodeAttr = null;
            this.isLayerBuild = false;
            this.layerConfigs  = null;
        } else if (nodeOrDict instanceof TreeNodeWrapper){
        	setTreeNodeAttr(((TreeNodeWrapper) nodeOrDict).getTreeNodeAttrs());
            this.isPerformanceFirst = ((TreeNodeWrapper) nodeOrDict).isPerformanceFirst();
            this.dictionary = null;
            this.isLayerBuild = false;
            this.layerConfigs  = null;
        } else if (nodeOrDict instanceof NameObject){
            NameObject no = (NameObject)nodeOrDict;

            if ("Tree Layer Data".equals(no.getName())) {
                treeNodeAttr = null;
                dictionary = null;
                this.isPerformanceFirst = false;
                isLayerBuild = true;
                layerConfigs = new ArrayList<LayerConfig>();
                layerConfigs.addAll(Arrays.asList((LayerConfig[])no.getObject()));
            }
        }
        this.nodeOrDict = nodeOrDict;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * 在当前字段直接输入公式来取值时允许的值类型。
     *
     * @see WidgetValue
     */
    public int[] getValueType() {
        return new int[] {
        		1,
                2,
                3
        };
    }

    public Object dealWithPresentableValue(String value) throws Exception {
        // For full-path or multiple selection, a bracketed string is decoded. For example,
        // [["A","B"],"C"] becomes an FArray holding FArray[A,B] and "C".
        if ((treeAttr.isReturnFullPath() || treeAttr.isMultipleSelection()) && 
        		value != null && value.startsWith("[") && value.endsWith("]")) {
            return JSONArray2DToFArray(value);
        }
        return value;
    }

    private FArray JSONArray2DToFArray(String value) throws JSONException {
        // Elements that cannot be read are skipped, so the result may hold fewer entries than the
        // input.
        JSONArray jsonArray = (JSONArray)JSONUtils.jsonDecode(value);

        if(jsonArray == null){
            return null;
        }

        List farrayList = new ArrayList();

        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                Object o = jsonArray.get(i);
                if(o instanceof JSONArray){
                    farrayList.add(new FArray(JSONUtils.JSONArrayToList((JSONArray)o)));
                } else {
                    farrayList.add(o);
                }
            } catch(JSONException e) {
                //doNothing;
            }
        }

        return new FArray(farrayList);
    }

    public Object getModuleValue(Object value, Calculator c, SessionIDInfor sessionID, HttpServletRequest request) {
        // value must be non-null. An array-type string returns the path check's result directly,
        // and only an exception falls through to the plain lookup.
        if(StringUtils.isArrayType(value.toString())){
            try {
                return getModuleValueByPath(value, c, sessionID, request);
            } catch (Exception e){
                FRLogger.getLogger().error(e.getMessage(),e);
            }
        }

        // With per-layer attributes, the first layer whose dictionary accepts the value supplies
        // the model.
        if(dictionary != null) {
            return checkTargetModel(value, c, sessionID, request, dictionary);
        } else if(treeNodeAttr != null) {
            int size = treeNodeAttr.length;
            for (int i = 0; i < size; i++) {
                Object model = checkTargetModel(value, c, sessionID, request, treeNodeAttr[i].getDictionary());

                if(model != null) {
                    return model;
                }
            }
        }

        return null;
    }

    private Object getModuleValueByPath(Object value, Calculator c, SessionIDInfor sessionID, HttpServletRequest request) throws Exception {
    	String[][] stringPaths = null;
    	
        // stringPaths is filled only for array-type text and is read by both branches below.
        if(value != null && StringUtils.isArrayType(value.toString())){
            stringPaths = StringUtils.stringToArray(value.toString());
        }
        // In dictionary mode each path segment only has to appear among the key values of some
        // row, in any position.
        if(getDictionary() != null){
            TableDataDictionary dict = getDictionary();
            RecursionDataModel dm = getDataModel(c);
            int keyIndex = dict.getKeyColumnIndex(dm);
            List valueList = new ArrayList();
            for (int i = 0; i < dm.getRowCount(); i++) {
                valueList.add(dm.getValueAt(i, keyIndex).toString());
            }
            for (int i = 0; i < stringPaths.length; i++) {
                if(!valueList.containsAll(Arrays.asList(stringPaths[i]))){
                    return null;
                }
            }
            return value;

        }else if(treeNodeAttr != null){
        	// In layer mode, segment j is checked against layer j's dictionary with LAYER1 to
        	// LAYERj set to the preceding segments. For example, path ["A","B"] checks "A" at
        	// layer 0, then "B" at layer 1 with LAYER1 = "A". A path longer than the layers gives
        	// null.
        	Map layerMap = new HashMap();
            for (int i = 0; i < stringPaths.length; i++) {
            	String []arr = stringPaths[i];
                for(int j = 0; j < arr.length; j++) {
                	if (j > 0){
                    	layerMap.put("LAYER" + j, arr[j - 1]);
                	}
                    TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
                    c.pushNameSpace(ns);
                    if (treeNodeAttr.length <= j){
                        c.removeNameSpace(ns);
                        return null;
                    }
                    if(checkTargetModel(arr[j], c, sessionID, request, treeNodeAttr[j].getDictionary()) == null) {
                        c.removeNameSpace(ns);
                        return null;
                    }
                    c.removeNameSpace(ns);
                }
            }

            return value;
        }
        return null;
    }

}
