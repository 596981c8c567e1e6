/*
 * Plugin contract with one parameterless action that saves or updates data through a data set
 * query.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * 通过数据集查询的方式来保存或者更新数据
 *
 */
public interface JDBCSaveUpdateProcessor extends Immutable {
    String XML_TAG = "JDBCSaveUpdateProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 保存或者更新数据
     */
    void saveOrUpdate();

}
