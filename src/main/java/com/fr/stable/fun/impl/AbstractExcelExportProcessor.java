/*
 * Base class for Excel export processors. It reports API level 1 and layer index -1, and by
 * default it does not request xlsx output.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ExcelExportProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractExcelExportProcessor implements ExcelExportProcessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * 是否导出xlsx.默认为false
     *
     * @return 是否导出为xlsx
     */
    @Override
    public boolean isExportAsXLSX() {
        // A subclass overrides this to return true and switch export to the xlsx format.
        return false;
    }
}
