package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 包含数据字典的repeat编辑控件
 **/
public abstract class DictContainedCustomWriteAbleEditor extends CustomWriteAbleRepeatEditor implements DictionaryContainer {
    /**
     * 数据字典
     */
    protected Dictionary dictionary;

    /**
     * 依赖列表
     */
    protected Map dependenceMap;

    /**
     * 字段数据字典
     * @return
     */
    public Dictionary getDictionary(){
        return this.dictionary;
    }

    /**
     * 设置字段数据字典
     * @param dict
     */
    public void setDictionary(Dictionary dict){
        this.dictionary = dict;
    }

    /**
     * 获取依赖
     * @return Map 依赖列表
     */
    public Map getDependenceMap(){
        return dependenceMap;
    }

    /**
     * 设置依赖
     * @param map 依赖列表
     */
    public void setDependenceMap(Map map){
        this.dependenceMap = map;
    }

    /**
     * 在数据字典中查找与value匹配的条目
     * @param value 值
     * @param calc 计算器
     * @param sessionIDInfo sessionID
     * @param request 请求
     * @return 匹配条目的view值
     */
    public Object getViewValue(Object value, Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request) {
        return checkTargetView(value, calc, sessionIDInfo, request, dictionary);
    }

    /**
     * 获取入库值
     *
     * @param value value
     * @param calc 计算器
     * @param sessionIDInfo session ID
     * @param request 请求
     * @return 入库值
     */
    public Object getModuleValue(Object value, Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request) {
        return checkTargetModel(value, calc, sessionIDInfo, request, dictionary);
    }

    /**
     * 检查目标值
     * @param value value
     * @param calc 计算器
     * @param sessionIDInfo session ID
     * @param request 请求
     * @param dic 字典
     * @return
     */
    protected Object checkTargetModel (Object value, Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request, Dictionary dic) {
        // The first entry whose model or view equals the value wins, and its model is returned;
        // null is returned when nothing matches.
        Iterator it = getEntrysIterator(calc, sessionIDInfo, request, dic);
        while (it.hasNext()) {
            Dictionary.MV element = (Dictionary.MV) it.next();
            if (ComparatorUtils.equals(element.getModel(), value) || ComparatorUtils.equals(element.getView(), value)) {
                return element.getModel();
            }
        }
        return null;
    }

    /**
     * 获取字典的view
     * @param value
     * @param calc
     * @param sessionIDInfo
     * @param request
     * @param dic
     * @return
     */
    protected Object checkTargetView(Object value, Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request, Dictionary dic) {
        // Matching works as in checkTargetModel, but the view of the matching entry is returned.
        Iterator it = getEntrysIterator(calc, sessionIDInfo, request, dic);
        while (it.hasNext()) {
            Dictionary.MV element = (Dictionary.MV) it.next();
            if (ComparatorUtils.equals(element.getModel(), value) || ComparatorUtils.equals(element.getView(), value)) {
                return element.getView();
            }
        }
        return null;
    }

    /**
     * 获取字典条目的迭代器
     * @param calc
     * @param sessionIDInfo
     * @param request
     * @param dic
     * @return
     */
    protected Iterator getEntrysIterator(Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request, Dictionary dic) {
        List list = new ArrayList();
        // A failure while pushing the name spaces is only logged; list then stays empty.
        try {
            list = addParameterAndDependenceNameSpaces(calc, sessionIDInfo, request);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        // The entries are produced while the name spaces are pushed, and the name spaces are
        // removed before the iterator is returned. Any entry the iterator resolves only later no
        // longer sees the request parameters.
        Iterator it = dic.entrys(calc);

        //删除参数及依赖环境
        removeParameterAndDependenceNameSpaces(calc, list);
        return it;
    }

    /**
     * 删除参数及依赖环境
     * @param calc
     * @param nslist
     */
    protected void removeParameterAndDependenceNameSpaces(Calculator calc, List<NameSpace> nslist) {
        Iterator<NameSpace> it = nslist.iterator();

        while (it.hasNext()) {
            NameSpace ns = it.next();
            calc.removeNameSpace(ns);
        }
    }

    /**
     * 添加参数及依赖环境
     * @param calc
     * @param sessionIDInfo
     * @param request
     * @return
     * @throws Exception
     */
    protected List<NameSpace> addParameterAndDependenceNameSpaces(Calculator calc, SessionIDInfor sessionIDInfo, HttpServletRequest request) throws Exception {
        List list = new ArrayList();//此list收集参数及依赖环境
        ParameterMapNameSpace parameter = null;
        FieldEditor.DependenceNameSpace dependence = null;
        // Parameters and dependences are pushed only on a reload request; otherwise an empty list
        // is returned and nothing needs to be removed.
        if (isReloadData(request)) {
            //重新加载数据时，需要将数据字典执行一次reset
            resetDict();
            parameter = ParameterMapNameSpace.create(sessionIDInfo.getParameterMap4Execute());
            dependence = new FieldEditor.DependenceNameSpace(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(request, "dependence")));
            list.add(parameter);
            list.add(dependence);
            calc.pushNameSpace(parameter);//将参数加入环境，供数据字典的公式解析
            calc.pushNameSpace(dependence);//将当前依赖加入环境，供数据字典的公式解析
        }
        return list;
    }

    /**
     * reset数据字典
     */
    private void resetDict() {
        Dictionary dic = this.dictionary;
        if (dic == null) {
            return;
        }
        dic.reset();
    }

    /**
     * 最新的请求中是否是reload数据表格的请求，如filter/pageFrom/dateChange,这些操作都要求数据字典公式解析时可以获取到参数
     * @param req 请求
     * @return 是否是reload
     */
    public boolean isReloadData(HttpServletRequest req) {
        // Only a reload parameter equal to "true", in any letter case, counts; a missing parameter
        // or any other value does not.
        return "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"));
    }
}
