package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 默认程序会在所有html页面插入第三方css/js文件的链接. 如果文件路径和名称均不符合需求, 修改本接口文件.
 *
 */
public interface WebFileHandler extends Mutable {
	
	/**
	 * Separator placed between a file path and its encoding, e.g. "a.js" with encode "UTF-8" gives
	 * "a.js?encode=UTF-8".
	 */
	public static final String ENCODE_SEPARATOR = "?encode=";
	/**
	 * 插入第三方css/js的文件路径
	 * @return 文件路径
	 */
    String[] pathsForFiles();

    /**
     * 判断第三方文件的URL编码.
     * @return 编码
     */
    String encode();
}
