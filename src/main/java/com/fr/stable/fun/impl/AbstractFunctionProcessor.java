/*
 * Function processors register themselves in one static list when they are constructed, and
 * getAllFunctionIterator walks that list. Registration is keyed by getId: the default id of -1
 * skips registration, and any other id may be registered only once, because equals compares ids.
 * toString shows localized text built from getLocaleKey.
 */
package com.fr.stable.fun.impl;

import com.fr.general.Inter;
import com.fr.stable.fun.FunctionProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 函数扩展
 */
public abstract class AbstractFunctionProcessor implements FunctionProcessor {

    private static List<FunctionProcessor> FUNC_LIST = new ArrayList<FunctionProcessor>();

    public AbstractFunctionProcessor() {
        // getId runs before subclass fields are initialised, so it must return a constant and not
        // a field value.
        if (this.getId() == -1) {
            return;
        }
        // For example, if two subclasses both return id 3, constructing the second one throws
        // "Error Index".
        if (FUNC_LIST.contains(this)) {
            throw new RuntimeException("Error Index");
        }
        FUNC_LIST.add(this);
    }

    /**
     * 返回所有已注册的函数
     *
     * @return 函数Iterator
     */
    public static Iterator<FunctionProcessor> getAllFunctionIterator() {
        // This iterates the live registry, so constructing a new processor during iteration makes
        // the iterator fail with ConcurrentModificationException.
        return FUNC_LIST.iterator();
    }

    public int getId() {
        return -1;
    }

    public String toString() {
        return Inter.getLocText(this.getLocaleKey());
    }

    public void recordFunction(FunctionProcessor func) {

    }

    public void recordFunction(int idx) {

    }
    @Override
    public boolean equals(Object obj) {
        return obj instanceof AbstractFunctionProcessor && this.getId() == ((AbstractFunctionProcessor) obj).getId();
    }

    @Override
    public String getLocaleKey() {
        return Inter.getLocText("FR-Engine_Function_Undefined");
    }
}
