/*
 * Contract for building a DataModel from an Excel file path, with a cache flag and parameters.
 */
package com.fr.data;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;
import com.fr.stable.fun.mark.Immutable;

/**
 * 根据Excel文件得到数据模型的处理接口
 * 
 */
public interface ExcelDataModelProcessor extends Immutable {

    public final static String MARK_STRING = "ExcelDataModelProcessor";

    DataModel getExcelDataModel(String filePath, boolean cache, Parameter[] ps);
}
