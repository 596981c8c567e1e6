package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 针对特殊处理resources的插件的扩展
 *
 */
public interface ResourcePathTransformer extends Mutable {

	/**
	 * accept is asked first; transform is used only for paths it accepts.
	 */
	public static final String MARK_STRING = "ResourcePathTransformer";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 是否接受
     * @param path 路径
     * @return 返回true为接受，返回false为不接受 
     */
    boolean accept(String path);
    
    /**
     * 路径转换方法
     * @param src 路径
     * @return 用处理后的路径替换原路径
     */
    String transform(String src);
}
