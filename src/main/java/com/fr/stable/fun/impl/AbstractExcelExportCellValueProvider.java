/*
 * Base class for Excel export cell value providers. It reports API level 1 and uses the class name
 * as the provider mark, so equal classes mean equal providers.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractExcelExportCellValueProvider extends AbstractProvider implements ExcelExportCellValueProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 标记插件的唯一ID
     * 插件作者应该确保这个ID唯一
     *
     * @return 插件ID
     */
    @Override
    public String mark4Provider() {
        return getClass().getName();
    }
}
