package com.fr.stable.fun;

import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * 口子有需要对报表的SQL进行理解，可以增加插件
 *
 */
public interface TableDataProvider extends Mutable {

    public static final String XML_TAG = "TableDataProvider";
    public static final int CURRENT_LEVEL = 1;

    /**
     * 解析SQL
     * @param parameterProviders  ParameterProvider[]
     * @param provider   计算公式的
     */
    public void processParametersBeforeAnalyzeSQL(ParameterProvider[] parameterProviders, CalculatorProvider provider);
    
    /**
     * 解析SQL
     * @param parameterProviders  parameterProviders
     * @param sql 解析前的SQL
     * @param provider   表格计算
     * @return 解析后的SQL
     */
    public String processTableDataSQL(ParameterProvider[] parameterProviders, String sql, CalculatorProvider provider);
}
