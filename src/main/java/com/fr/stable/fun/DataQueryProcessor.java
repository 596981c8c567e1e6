package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLable;

/**
 * JDBC数据集查询处理
 *
 */
public interface DataQueryProcessor extends Immutable, XMLable {
    /**
     * Holds a settable count query, so a shared instance shares that query; newInstance returns a
     * separate processor.
     */
    String XML_TAG = "DataQueryProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 获取总结果集被耗尽时，查询总数的总行数
     *
     * @return count 总计行数
     */
    String getCountQuery();

    /**
     * 设置总结果集被耗尽时查询总数的总行数
     *
     * @param countQuery 总计查询
     */
    void setCountQuery(String countQuery);

    /**
     * newInstance
     * @return
     */
    DataQueryProcessor newInstance();
}
