/*
 * Plugin contract whose single boolean decides whether the export is written as XLSX instead of
 * XLS.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * Excel 公式导出插件  无公式导出XLS 有公式导出XLSX
 *
 */
public interface ExcelExportProcessor extends Immutable {
    String XML_TAG = "ExcelExportProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 控制导出XLS或XLSX
     *
     * @return
     */
    boolean isExportAsXLSX();
}
