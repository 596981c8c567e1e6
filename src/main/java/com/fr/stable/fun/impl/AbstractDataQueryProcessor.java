/*
 * Base class for data query processors. It supplies API level 1, layer index -1, a shallow clone
 * and a count-query pair that stores nothing.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DataQueryProcessor;
import com.fr.stable.fun.mark.API;

/**
 * 数据查询扩展点
 */
@API(level = 1)
public abstract class AbstractDataQueryProcessor implements DataQueryProcessor {
    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 计数查询语句，默认为空字符串
     *
     * @return SQL
     */
    @Override
    public String getCountQuery() {
        // There is no count statement by default, so callers receive an empty string.
        return "";
    }

    /**
     * The value passed in is dropped, so getCountQuery keeps returning "" unless a subclass
     * overrides both methods.
     */
    @Override
    public void setCountQuery(String query) {
    }
}
