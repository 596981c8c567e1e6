package com.fr.general.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A filter over values or over the rows of a data model.
 */
public interface Condition extends XMLable {

    /**
     * @param value the value tested
     * @return whether the value passes
     */
    boolean eval(Object value, Calculator calculator);

    /**
     * @param rows the row indexes to test
     * @param columnIndex the column the condition reads when it names none itself
     * @return the indexes of the rows that pass, in the given order
     */
    int[] evalTableData(DataModel model, int[] rows, int columnIndex, Calculator calculator);
}
