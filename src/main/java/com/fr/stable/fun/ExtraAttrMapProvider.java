package com.fr.stable.fun;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Mutable;

import java.util.Map;

/**
 * 解析/设置/获取 扩展属性数据
 * 因额外属性的具体格式为
 * {
 * "TestAttrName" : {
 * "value" : 78,
 * "name" : "TestAttrName",
 * "editor" : "TestAttrName"
 * "hidden" : "true"
 * }
 * }
 * 考虑到后续属性优化，
 * 为了方便现在无需增加非常多的解析或者生成工作，
 * 使用直接写到 <ExtraAttrValue> 的子节点中
 *
 */
public interface ExtraAttrMapProvider extends Mutable {

    /**
     * Setters take plain values, but the getters read from a map of IOFileAttrMark keyed by
     * String; the interface does not tie the two together. createJSONConfig writes into the
     * JSONObject it is given.
     */
    String XML_TAG = "ExtraAttrMapProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 将自定义额外属性值转化为JSON
     *
     * @param json
     */
    void createJSONConfig(JSONObject json) throws JSONException;

    /**
     * 设置当前配置对象的额外属性值
     *
     * @param doubleValue
     */
    void setAttrValue(double doubleValue);

    /**
     * 获取当前配置对象的额外属性值
     *
     * @return
     */
    double getAttrValue(Map<String, IOFileAttrMark> markMap);

    /**
     * 是否界面展示额外属性数据
     * @param z
     */
    void setShowExtraAttr(boolean z);

    /**
     * 是否界面展示额外属性数据
     * @return
     */
    boolean isShowExtraAttr(Map<String, IOFileAttrMark> markMap);
}
