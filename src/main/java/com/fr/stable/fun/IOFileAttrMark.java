/*
 * Mutable, XMLable attribute mark that reports its own XML tag and returns a copy of itself from
 * clone, typed as IOFileAttrMark.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.xml.XMLable;

public interface IOFileAttrMark extends Mutable, XMLable {

    /**
     * 不能重复
     */
    String MARK_STRING = "IOFileAttrMark";

    int CURRENT_LEVEL = 1;

    /**
     * 返回 xml 标识
     *
     * @return
     */
    String xmlTag();

    /**
     * 拷贝
     *
     * @return
     */
    IOFileAttrMark clone();
}
