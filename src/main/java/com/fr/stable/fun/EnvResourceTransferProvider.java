/*
 * Plugin contract that maps a template's path inside the environment back to the path it had
 * before hosting.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

public interface EnvResourceTransferProvider extends Mutable {

    String XML_TAG = "EnvResourceTransferProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 转换模板在环境下的路径
     * @param envPath
     * @return 托管前模板路径
     */
    String transferReportletPath(String envPath);

}
