package com.fr.form.ui;

import com.fr.base.chart.BaseChartCollection;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * Base Chart related Editor
 *
 */
public interface BaseChartEditor extends Interactive
{

    /**
     * Unlike the widget's createJSONConfig, the display config below takes an explicit width and
     * height.
     */
    void resetChangeChartCollection(BaseChartCollection chartCollection);

    BaseChartCollection getChartCollection();

    /**
     * 通过 json 方便展现的
     * @param width
     * @param height
     * @param data
     * @param cal
     */
    JSONObject createJSONConfig2Show(int width, int height, Repository data, Calculator cal) throws JSONException;
}
