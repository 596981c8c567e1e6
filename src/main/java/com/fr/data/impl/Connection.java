package com.fr.data.impl;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.UrlDriver;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * A database connection definition that is also read and written as XML. DBTableData compares
 * connections with equals, so equals should cover every setting that changes the result.
 */
public interface Connection extends UrlDriver, XMLable {

    /**
     * Database connection 的 XMLTag, 这个是所有的数据库属性的根属性, 子标签对应具体的database connection 标签
     */
    String XML_TAG = "Connection";

    /**
     * 数据库连接的集合的标签
     */
    String XML_MAP_TAG = "ConnectionMap";

    /**
     * 获取原始字符串的编码
     * @return 获取原始字符串的编码
     */
    String getOriginalCharsetName();

    /**
     * 设置原始字符串编码
     * @param originalCharsetName 原始字符编码
     */
    void setOriginalCharsetName(String originalCharsetName);

    /**
     * 获取新的字符编码
     * @return 获取新的字符编码
     */
    String getNewCharsetName();

    /**
     * 设置新的字符编码
     * @param newCharsetName 新的字符编码
     */
    void setNewCharsetName(String newCharsetName);

    /**
     * 测试数据连接是否正常
     * @throws Exception Exception
     */
    void testConnection() throws Exception;

    /**
     * 创建连接
     * @return 返回创建成功的连接
     * @throws Exception Exception
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * 连接信息
     * @return 连接信息
     */
    String connectMessage(boolean isForSystem);

    /**
     * 添加连接对象
     * @param array 支持的class对象
     */
    void addConnection(List<String> classPool, String rootPath, Class<? extends Connection>[] array);

    /**
     * 比较两个连接是否相等
     * @param obj 另外一个对象
     * @return 是否相等
     */
    boolean equals(Object obj);

    /**
     * 比较关键的一些特征, 用来做传参
     * @return 对应的特征值
     */
    String feature();

    /**
     * Serialises this connection's settings as JSON.
     */
    JSONObject toJSONObject() throws JSONException;

	boolean hasSchema();
}
