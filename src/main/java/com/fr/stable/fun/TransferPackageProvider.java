package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 针对包名转换的插件的扩展
 *
 */
public interface TransferPackageProvider extends Mutable {

    /**
     * accept decides first; transfer converts only accepted package names.
     */
    public static final String XML_TAG = "TransferPackageProvider";

    /**
     * 当前级别
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 是否接受
     * @param packageName 包名
     * @return 返回true为接受，返回false为不接受 
     */
    boolean accept(String packageName);
    
    /**
     * 包名转换方法
     * @param src 包名
     * @return 转换后的包名
     */
    String transfer(String src);
}
