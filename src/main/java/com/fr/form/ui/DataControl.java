package com.fr.form.ui;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;

/**
 * A widget whose value is submitted, computed from its {@link WidgetValue}.
 */
public interface DataControl {

    WidgetValue getWidgetValue();

    void setWidgetValue(WidgetValue widgetValue);

    /**
     * The kinds of value the widget takes: 0 number, 1 text, 2 formula, 3 data binding, 4 date.
     */
    int[] getValueType();

    /**
     * Puts the widget's current value into result, computed with paras (the parameters known).
     */
    void createValueResult(DataControl dc, Calculator calculator, JSONObject result, JSONObject paras);
}
