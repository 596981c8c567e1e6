/*
 * Plugin contract consulted during Excel export to replace a cell's value, given the original
 * value, the cell object and a CalculatorProvider for any evaluation the new value needs.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * 处理Excel 导出时取值
 */
public interface ExcelExportCellValueProvider extends Mutable {

    String XML_TAG = "ExcelExportCellValueProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 返回处理后单元格的值
     * @param cellValue 单元格原来的值
     * @return
     */
     Object getCellValue(Object cellValue,Object Cell,CalculatorProvider cal);
}
