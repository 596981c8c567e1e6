/*
 * Base class for IO file attribute marks. It reports API level 1, takes its provider mark and
 * equality from the class name, and offers a typed clone that does not throw.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.mark.API;

/**
 * Simple 实现类
 */
@API(level = 1)
public abstract class AbstractIOFileAttrMark extends AbstractProvider implements IOFileAttrMark {

    /**
     * 当前API等级
     *
     * @return 等级
     */
    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public AbstractIOFileAttrMark clone() {
        AbstractIOFileAttrMark cls = null;
        try {
            // super.clone makes a shallow copy, so mutable fields end up shared between the
            // original and the copy.
            cls = (AbstractIOFileAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {

        }

        // If the class is not Cloneable, the exception is swallowed and null is returned instead.
        return cls;
    }

    /**
     * 标记插件的唯一ID
     * 插件作者应该确保这个ID唯一
     * 
     * @return 插件ID
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
