/*
 * Base for Excel data model processors, reporting API level 1 through both the annotation and
 * currentAPILevel.
 */
package com.fr.data;

import com.fr.stable.fun.mark.API;

/**
 * Excel 文件通用的数据模型处理器
 *
 */
@API(level = AbstractExcelDataModelProcessor.CURRENT_LEVEL)
public abstract class AbstractExcelDataModelProcessor implements ExcelDataModelProcessor {
	public static final int CURRENT_LEVEL = 1;
	
	public int currentAPILevel() {
		return CURRENT_LEVEL;
	}

}
