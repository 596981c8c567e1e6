package com.fr.stable;

import com.fr.stable.xml.XMLWriter;

/**
 * 报表或模板中表格单元格中的公式. 该提供者可以用于获取和设置一个公式的结果对象, 也可以
 * 用于获取公式的定义内容.
 *
 *
 */
public interface FormulaProvider extends XMLWriter, FCloneable, ColumnRowModifier, ColumnRowRelated, DependenceProvider {
    public static final String XML_TAG = "Formula";
    /**
     * This is an alternative tag to XML_TAG. getXmlTag decides which of the two tags an instance
     * writes.
     */
    public static final String TFC_XML_TAG = "TFC";

    /**
     * 设置公式内容.
     * @param content 公式内容.
     */
    public void setContent(String content);

    /**
     * 返回公式内容.
     * @return 返回公式的内容, 以等号开头.
     */
    public String getContent();

    /**
     * 返回去除=号的公式内容.
     *
     * @return  返回去除=号的公式内容.
     */
    public String getPureContent();

    /**
     * 设置公式执行的结果.
     *
     * @param result 给定的结果.
     *
     */
    public void setResult(Object result);

    /**
     * 返回公式执行结果
     * @return 返回公式结果对象.
     */
    public Object getResult();

    /**
     * 返回XML标签名
     *
     * @return XML标签名
     */
    String getXmlTag();

}
